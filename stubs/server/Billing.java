package server;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the car-sharing backend's billing: an order is billed per started minute at the
 * price whose daily window ("07:00"-"23:00", "23:00"-"07:00", ...) holds that minute; distances
 * are straight lines between stations.
 */
public class Billing {

    /** Billed minutes between two times: every started minute counts, none when to <= from. */
    public static int minutes(long from, long to) {
        if (from <= 0 || to <= from) return 0;
        return (int) Math.max(1, (to - from + 59999) / 60000);
    }

    public static List<State.Price> prices(State s, State.Order o) {
        State.Car car = s.cars.get(o.rentalCarID);
        return s.models.get(car.carID).rentalPrice;
    }

    /** Minutes billed at each of the car's prices between from and to. */
    public static int[] split(State s, State.Order o, long from, long to) {
        List<State.Price> prices = prices(s, o);
        int[] result = new int[prices.size()];
        int n = minutes(from, to);
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < n; i++) {
            c.setTimeInMillis(from + i * 60000L);
            int minuteOfDay = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            for (int p = 0; p < prices.size(); p++) {
                if (inWindow(minuteOfDay, prices.get(p)) || p == prices.size() - 1) {
                    result[p]++;
                    break;
                }
            }
        }
        return result;
    }

    public static double cost(State s, State.Order o, long from, long to) {
        List<State.Price> prices = prices(s, o);
        int[] minutes = split(s, o, from, to);
        double sum = 0;
        for (int p = 0; p < minutes.length; p++) {
            sum += minutes[p] * Double.parseDouble(prices.get(p).price);
        }
        return round(sum);
    }

    static boolean inWindow(int minuteOfDay, State.Price price) {
        int start = clock(price.startTime);
        int end = clock(price.endTime);
        return start < end ? minuteOfDay >= start && minuteOfDay < end
                : minuteOfDay >= start || minuteOfDay < end;
    }

    static int clock(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /** Kilometres between two stations, two decimals; 0 for the same station. */
    public static double km(State.Station a, State.Station b) {
        if (a == null || b == null || a == b) return 0;
        return round(meters(a.latitude, a.longitude, b.latitude, b.longitude) / 1000);
    }

    public static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    public static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    public static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", round(value));
    }
}
