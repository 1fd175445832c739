/*
 * Server error codes as int constants, each equal to the negative of the digits in its name, e.g.
 * ERROR_CODE_40001 is -40001. EntityErrorHandler.handleError switches on a subset of them; any
 * code it does not list, such as -40002 or -90001, reaches its default branch and makes it return
 * false.
 */
package com.ralsatia.ralsatia.navigation;

public class ErrorCodes {

    /**
     * In handleError, 180004 offers recharge, 180001 offers deposit, and 180002 and 180003 show a
     * plain notice.
     */
    public final static int ERROR_CODE_180004 = -180004; // 余额不足
    public final static int ERROR_CODE_180003 = -180003;
    public final static int ERROR_CODE_180002 = -180002;
    public final static int ERROR_CODE_180001 = -180001; // 平台汽车押金不足
    public final static int ERROR_CODE_170001 = -170001;

    public final static int ERROR_CODE_60002 = -60002; // 您有未处理违章

    /**
     * handleError treats 50013 and 50008 identically, as a return-success toast followed by the
     * calculation screen.
     */
    public final static int ERROR_CODE_50013 = -50013; // 还车成功
    public final static int ERROR_CODE_50008 = -50008; // 还车成功
    public final static int ERROR_CODE_50007 = -50007;
    public final static int ERROR_CODE_50012 = -50012;
    public final static int ERROR_CODE_50002 = -50002;
    public final static int ERROR_CODE_50003 = -50003;
    public final static int ERROR_CODE_50001 = -50001;
    /**
     * handleError's branch for this code logs the user out and routes to login unless the login
     * screen is already showing.
     */
    public final static int ERROR_CODE_40001 = -40001; // 未登录或token过期
    public final static int ERROR_CODE_40002 = -40002;
    public final static int ERROR_CODE_40003 = -40003;
    public final static int ERROR_CODE_40004 = -40004;
    public final static int ERROR_CODE_40005 = -40005;
    public final static int ERROR_CODE_40007 = -40007;
    public final static int ERROR_CODE_40008 = -40008;
    /**
     * 40009, 40011 and 40012 open AuthActivity with status 200, 202 and 203 respectively; 40010
     * only shows a toast.
     */
    public final static int ERROR_CODE_40009 = -40009; // 尚未验证身份信息
    public final static int ERROR_CODE_40010 = -40010; // 身份信息待验证
    public final static int ERROR_CODE_40011 = -40011; // 身份信息验证不通过
    public final static int ERROR_CODE_40012 = -40012; // 身份信息已过期
    public final static int ERROR_CODE_40013 = -40013;
    public final static int ERROR_CODE_40006 = -40006;
    public final static int ERROR_CODE_50004 = -50004;
    public final static int ERROR_CODE_30004 = -30004;
    public final static int ERROR_CODE_30003 = -30003;
    public final static int ERROR_CODE_30002 = -30002;
    public final static int ERROR_CODE_30001 = -30001;
    public final static int ERROR_CODE_20002 = -20002;
    /**
     * The only constant with the SYS_ prefix; its value follows the same sign rule as the rest.
     */
    public final static int ERROR_CODE_SYS_10001 = -10001;
    public static final int ERROR_CODE_20001 = -20001;
    public static final int ERROR_CODE_80001 = -80001;
    public static final int ERROR_CODE_80002 = -80002;
    public static final int ERROR_CODE_70004 = -70004;
    public static final int ERROR_CODE_70003 = -70003;
    public static final int ERROR_CODE_90004 = -90004;
    public static final int ERROR_CODE_90003 = -90003;
    public static final int ERROR_CODE_70002 = -70002;
    public static final int ERROR_CODE_70001 = -70001;
    public static final int ERROR_CODE_60001 = -60001;
    public static final int ERROR_CODE_90001 = -90001;
    public static final int ERROR_CODE_90002 = -90002;


}
