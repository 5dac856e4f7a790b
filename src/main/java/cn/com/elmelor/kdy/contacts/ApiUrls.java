/*
 * Collects the server addresses the app uses as static strings, building most of them by joining a
 * few private host bases with path pieces. Java runs these static initializers from top to bottom
 * when the class is first used, so each base must be declared above anything built from it.
 * Derived strings are computed once at that moment: reassigning a base later does not change URLs
 * already built from it.
 */
package cn.com.elmelor.kdy.contacts;

public class ApiUrls {

    /**
     * Ends in a question mark so callers append query parameters directly; appLoginUrl,
     * payOrderInfoUrl and wxPayOrderInfoUrl follow the same pattern.
     */
    public static String geocodeUrl = "http://restapi.amap.com/v3/geocode/geo?";
    public static String dealWithOrderLocalUrl = "http://192.168.1.110:8106/app/dealWithOrder.json";
    public static String appIdUrl = "http://server.ddns.example:8106/login/getAppId.json";
    public static String settingsUrl = "http://settings.cdnhost.example/appsetting/getSettings";
    public static String billCodeUrl = "http://203.0.113.10:8096/GetBillCode/getBillCode";
    public static String testBaseUrl = "http://test.orders.example/";
    /**
     * Ends with the empCode parameter name, so the caller appends the employee code value.
     */
    public static String mailingH5Url = "http://vip.portal.example/h5/#/pages/mailing/mailing?empCode=";

    /**
     * These private bases end with a slash, so the path pieces appended to them start without one.
     */
    private static String hsAppBaseUrl = "http://app.cdnhost.example/";
    private static String ddmBaseUrl = "http://static.cdnhost.example/";
    private static String hsGisBaseUrl = "http://gis.cdnhost.example/beauty_ssm/";
    private static String ddLoginBaseUrl = "http://login.cdnhost.example:9889/";
    private static String versionBaseUrl = "http://version.cdnhost.example/";
    private static String vipBaseUrl = "http://vip.cloudlink.example:7003/";
    private static String lbexBaseUrl = "http://a.expressnet.example:7006/";
    private static String k801BaseUrl = "http://k801.expressnet.example:8620/";
    private static String k8ServicePath = "K8Service/k8/";
    public static String ftpPicUrl = "http://203.0.113.10:8081/Ftp/Pic/";
    public static String updaterVersionUrl = "http://cloudlink.example/hsapp/updater/version.json";

    /**
     * Unlike the private bases, this one has no trailing slash, which is why searchSiteUrl adds
     * its path with a leading slash.
     */
    public static String k901BaseUrl = "http://k901.expressnet.example:8122";
    /**
     * Same qryDestinationBySiteName.do path as k8DestinationBySiteUrl below, but on a fixed host
     * and port instead of k801BaseUrl.
     */
    public static String destinationBySiteUrl = "http://203.0.113.10:8096/K8Service/k8/qryDestinationBySiteName.do";


    /**
     * Shared prefix for the lbpic endpoints below; it and approotBaseUrl must stay after
     * ddLoginBaseUrl and ddmBaseUrl, or the concatenation would pick up null and the URL would
     * start with the text null.
     */
    private static String picBaseUrl = ApiUrls.ddLoginBaseUrl + "lbpic/";
    private static String approotBaseUrl = ApiUrls.ddmBaseUrl + "approot/lbps/";

    public static String ntpUrl = ApiUrls.vipBaseUrl + "hsAppApi/ntp";
    public static String ocrUrl = ApiUrls.lbexBaseUrl + "lbexAI/ocr?orcType=generalBasic";
    public static String appLoginUrl = ApiUrls.vipBaseUrl + "hsAppApi/applogin?";
    public static String ordersUrl = ApiUrls.vipBaseUrl + "hsAppApi/orders/";
    public static String ordersRecvUrl = ApiUrls.vipBaseUrl + "hsAppApi/orders/recv/";
    public static String ordersCancelUrl = ApiUrls.vipBaseUrl + "hsAppApi/orders/cancelOrder/";
    public static String ordersRootUrl = ApiUrls.vipBaseUrl + "hsAppApi/orders";


    /**
     * These help and policy pages are final, unlike the other URLs, so they cannot be reassigned
     * at runtime.
     */
    public static final String helpCenterHtmlUrl = ApiUrls.approotBaseUrl + "bangzhuzhongxin.html";
    public static final String aboutUsHtmlUrl = ApiUrls.approotBaseUrl + "guanyuwomen.html";
    public static final String forbiddenGoodsHtmlUrl = ApiUrls.approotBaseUrl + "weijinwupin.html";
    public static final String restrictedGoodsHtmlUrl = ApiUrls.approotBaseUrl + "xianzhiwupin.html";
    public static final String onlineForbiddenGoodsHtmlUrl = ApiUrls.approotBaseUrl + "wangluoweijinwupin.html";
    public static final String packingRulesHtmlUrl = ApiUrls.approotBaseUrl + "baozhuangguifang.html";
    public static final String shippingNoticeHtmlUrl = ApiUrls.approotBaseUrl + "fahuoxuzhi.html";

    public static String oddppsDisposeUrl = ApiUrls.hsAppBaseUrl + "oddpps/api/v3/bridge/dispose.json";
    public static String opInfoListUrl = ApiUrls.hsAppBaseUrl + "iprder/api/v3/opInfo/getOpInfoList.json";
    public static String checkVersionUrl = ApiUrls.versionBaseUrl + "version/checkVersion";
    public static String destNameUrl = ApiUrls.hsGisBaseUrl + "desName/get";
    public static String destSiteUrl = ApiUrls.hsGisBaseUrl + "desSite/get";
    public static String searchSiteUrl = ApiUrls.k901BaseUrl + "/AndroidService/m8/searchSite.do";
    public static String destNameThirdUrl = ApiUrls.hsGisBaseUrl + "desName/thirdget";
    public static String nowPicsUrl = ApiUrls.picBaseUrl + "app/getNowPics?token=YOUR_TOKEN";
    public static String msgCategoryUrl = ApiUrls.picBaseUrl + "msginfo/getCategory?type=1";
    public static String msgUserDetailUrl = ApiUrls.picBaseUrl + "msgusr/searchDetail";
    public static String sendVerCodeUrl = ApiUrls.picBaseUrl + "msgusr/sendVerCode";
    public static String setPwdUrl = ApiUrls.picBaseUrl + "msgusr/setPwd";
    public static String batchSendMsgUrl = ApiUrls.picBaseUrl + "msgusr/plSendMsg";
    public static String msgListAllUrl = ApiUrls.picBaseUrl + "msginfo/listAll";
    public static String payOrderInfoUrl = ApiUrls.picBaseUrl + "pay/orderInfo?";
    public static String wxPayOrderInfoUrl = ApiUrls.picBaseUrl + "wxpay/orderInfo?";
    public static String uploadHeadPicUrl = ApiUrls.picBaseUrl + "admin/uploadHeadPic";
    public static String dayTipListUrl = ApiUrls.picBaseUrl + "daytip/listPage";
    public static String dayTipDetailUrl = ApiUrls.picBaseUrl + "daytip/searchDetail";

    public static String userLocalDetailUrl = ApiUrls.testBaseUrl+"usrlocal/searchDetail";
    public static String userLocalSaveUrl = ApiUrls.testBaseUrl+"usrlocal/save";

    public static String msgExpenseListUrl = ApiUrls.picBaseUrl + "msgexpensedetail/listPage";
    public static String roleInfoUrl = ApiUrls.picBaseUrl + "tabrole/roleInfo_v2";


    /**
     * Order calls go to testBaseUrl; dealWithOrderUrl and dealWithOrderAppUrl resolve to the same
     * path, and dealWithOrderLocalUrl points that path at a LAN host.
     */
    public static String userAppLoginUrl            = ApiUrls.testBaseUrl + "user/appLogin.json";
    public static  String queryOrderListUrl          = ApiUrls.testBaseUrl + "app/queryOrderList.json";
    public static  String dealWithOrderUrl           = ApiUrls.testBaseUrl + "app/dealWithOrder.json";
    public static  String queryOrderDetailUrl        = ApiUrls.testBaseUrl + "app/queryOrderDetail.json";
    public static  String dealWithOrderAppUrl        = ApiUrls.testBaseUrl + "app/dealWithOrder.json";


    /**
     * Each K8 address is k801BaseUrl, then k8ServicePath, then the operation name; for example
     * k8BillCodeUrl is the base followed by K8Service/k8/getBillCode.do.
     */
    public static String k8DestinationBySiteUrl = ApiUrls.k801BaseUrl + ApiUrls.k8ServicePath + "qryDestinationBySiteName.do";
    public static String k8BillCodeUrl = ApiUrls.k801BaseUrl + ApiUrls.k8ServicePath + "getBillCode.do";
    public static String k8BillIssuedUrl = ApiUrls.k801BaseUrl + ApiUrls.k8ServicePath + "qryBillIssued.do";
    public static String k8SiteElectronicLimitUrl = ApiUrls.k801BaseUrl + ApiUrls.k8ServicePath + "qrySiteElectronicLimit.do";
    public static String k8DestinationAndCenterUrl = ApiUrls.k801BaseUrl + ApiUrls.k8ServicePath + "qryDestinationAndCenterBySite.do";

    /**
     * These aliases copy the current value when the class initializes; assigning a new value to
     * oddppsDisposeUrl or queryOrderListUrl afterwards leaves API_URL and ORDER_LIST_URL
     * unchanged.
     */
    public static String API_URL = ApiUrls.oddppsDisposeUrl;
    public static String ADDRESS_MATCH_URL = ApiUrls.destNameThirdUrl;
    public static String ORDER_LIST_URL = ApiUrls.queryOrderListUrl;
    public static String ORDER_OPERATE_URL = ApiUrls.dealWithOrderUrl;
    public static String HEAD_PORTRAIT = ApiUrls.msgUserDetailUrl;
    public static String UPLOAD_HEAD_PORTRAIT = ApiUrls.uploadHeadPicUrl;
}
