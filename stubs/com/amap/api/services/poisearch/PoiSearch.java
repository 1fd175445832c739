/*
 * Each searchPOIAsyn call takes the query, bound and listener as they are at that moment, so
 * setter calls made afterwards affect only later searches. It then runs one blocking GET through
 * search on a new thread and posts the listener call to the main looper. An IOException becomes
 * code 27, and any RuntimeException becomes code 30, such as a malformed number or a location
 * without a comma. No detail search exists here, so onPoiItemDetailSearched is never called by
 * this stub.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the AMap SDK class PoiSearch. The real SDK asks AMap's servers; this one asks the
 * stand-in server named by the JVM system property "stub.server" (e.g. http://127.0.0.1:8123),
 * in the AMap web service format:
 * GET {server}/v3/place/around?keywords=&types=&city=&location=lng,lat&radius=m&page=&offset=
 * with a SearchBound, else GET {server}/v3/place/text?keywords=&types=&city=&page=&offset=.
 * The answer is {"status":"1","pois":[{"id","name","address","location":"lng,lat","cityname",
 * "adname","distance"}, ...]}, where an empty value may come as [] instead of a string.
 * searchPOIAsyn runs the request on a background thread and calls onPoiSearched on the main
 * thread: the result and 0, or null and 27 (no server set, or the request failed) or 30 (an
 * answer that is not that format, or a status other than "1").
 */
public class PoiSearch {
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_NETWORK = 27;
    private static final int CODE_BAD_ANSWER = 30;
    private static final OkHttpClient HTTP = new OkHttpClient();

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    /**
     * What to look for: keyword, type (category) and city, and which page of how many places.
     */
    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    /**
     * A circle to search in: centre and radius in metres.
     */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.range = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Query searchQuery = query;
        final SearchBound searchBound = bound;
        final OnPoiSearchListener searchListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult found = null;
                int code;
                try {
                    found = new PoiResult(searchQuery, search(searchQuery, searchBound));
                    code = CODE_SUCCESS;
                } catch (IOException e) {
                    code = CODE_NETWORK;
                } catch (RuntimeException e) {
                    code = CODE_BAD_ANSWER;
                }
                final PoiResult result = found;
                final int rCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchListener != null) {
                            searchListener.onPoiSearched(result, rCode);
                        }
                    }
                });
            }
        }, "PoiSearch").start();
    }

    private static ArrayList<PoiItem> search(Query query, SearchBound bound) throws IOException {
        String server = System.getProperty("stub.server");
        HttpUrl base = server != null ? HttpUrl.parse(server) : null;
        if (base == null) {
            throw new IOException("system property stub.server is not a URL: " + server);
        }
        HttpUrl.Builder url = base.newBuilder()
                .addPathSegments(bound != null ? "v3/place/around" : "v3/place/text")
                .addQueryParameter("keywords", query.getQueryString() != null ? query.getQueryString() : "")
                .addQueryParameter("types", query.getCategory() != null ? query.getCategory() : "")
                .addQueryParameter("city", query.getCity() != null ? query.getCity() : "");
        if (bound != null) {
            url.addQueryParameter("location", bound.getCenter().getLongitude() + "," + bound.getCenter().getLatitude())
                    .addQueryParameter("radius", String.valueOf(bound.getRange()));
        }
        url.addQueryParameter("page", String.valueOf(query.getPageNum()))
                .addQueryParameter("offset", String.valueOf(query.getPageSize()));

        String body;
        Response response = HTTP.newCall(new Request.Builder().url(url.build()).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            body = response.body().string();
        } finally {
            response.close();
        }

        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        if (!"1".equals(text(root, "status"))) {
            throw new IllegalStateException("status " + text(root, "status") + ": " + text(root, "info"));
        }
        ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
        JsonElement list = root.get("pois");
        if (list != null && list.isJsonArray()) {
            for (JsonElement element : (JsonArray) list) {
                JsonObject poi = element.getAsJsonObject();
                PoiItem item = new PoiItem(text(poi, "id"), point(text(poi, "location")), text(poi, "name"), text(poi, "address"));
                item.setCityName(text(poi, "cityname"));
                item.setAdName(text(poi, "adname"));
                if (!text(poi, "distance").isEmpty()) {
                    item.setDistance((int) Double.parseDouble(text(poi, "distance")));
                }
                pois.add(item);
            }
        }
        return pois;
    }

    /**
     * A string member; missing, null or an empty array ([]) gives "".
     */
    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    /**
     * "lng,lat" to a point; "" gives null.
     */
    private static LatLonPoint point(String location) {
        if (location.isEmpty()) {
            return null;
        }
        String[] parts = location.split(",");
        return new LatLonPoint(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim()));
    }
}
