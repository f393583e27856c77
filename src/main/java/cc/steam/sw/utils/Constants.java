/*
 * Builds the request URLs for the app's HTTP API, and holds the base addresses and local storage
 * paths. Each method is a single String.format over a base URL and its arguments. Most use
 * BASE_REQUEST_URL, the share page uses BASE_REQUEST_SHAREURL, and WeChat payment uses
 * WXPAYAPI_URL. String arguments are inserted as passed, and a null one comes out as "null", so
 * callers must supply any escaping a query needs. The base URLs and SD paths are computed once,
 * when the class is first loaded.
 */
package cc.steam.sw.utils;

public final class Constants {
    public static final String APP_ID = "YOUR_WX_APP_ID";

     /**
      * Read from the system property sw.api.url at class load, with a fixed default. Setting the
      * property after that has no effect.
      */
     public static final String BASE_REQUEST_URL = System.getProperty("sw.api.url", "http://api.app.example");
     public static final String BASE_REQUEST_SHAREURL = "http://www.app.example/v2api";
      /**
       * Read from sw.pay.url the same way; it is used only by getWXZhiFuApi.
       */
      public static final String WXPAYAPI_URL = System.getProperty("sw.pay.url", "http://203.0.113.10:10005");



    /**
     * Utility.getRoot runs the first time any Constants member is used, so any failure it has
     * shows up there.
     */
    public static final String SD_ROOT = Utility.getRoot("/steamwork/");
    public static final String SD_DBROOT = Utility.GetFolder(SD_ROOT + "/db/");
    /**
     * SD_DBROOT with "/intent" appended.
     */
    public static final String SD_DBINTENT = SD_DBROOT + "/intent";

    //获取文件url
    public static String getPhotoUrl(String photo) {
        // Same endpoint as getPhotoUrlSuo, but with thumb=0 where that one sends thumb=1.
        return String.format("%s/file/getFileUrl?fileName=%s&thumb=%s", BASE_REQUEST_URL, photo,0);
    }

    //获取缩略图片
    public static String getPhotoUrlSuo(String photo) {
        return String.format("%s/file/getFileUrl?fileName=%s&thumb=%s", BASE_REQUEST_URL, photo,1);
    }

    //获取文件url
    public static String getFileUrl(String photo) {
        // Same endpoint with no thumb parameter at all.
        return String.format("%s/file/getFileUrl?fileName=%s", BASE_REQUEST_URL, photo);
    }

    //获取物件列表
    public static String getThingsApi(int currPage, String label, String age, String keyword,long uid) {
        // The page goes in the path and the filters in the query. For example, getThingsApi(2, "",
        // "", "", 7) gives base/thing/thingsApi/2?label=&age=&keyword=&uid=7.
        return String.format("%s/thing/thingsApi/%d?label=%s&age=%s&keyword=%s&uid=%d", BASE_REQUEST_URL, currPage, label, age,keyword,uid);
    }

    //搜索物件列表
    public static String getThingsSearchApi(int currPage, String label, String age, String keyword,long uid,int type) {
        // Same path as getThingsApi, with a type parameter added at the end.
        return String.format("%s/thing/thingsApi/%d?label=%s&age=%s&keyword=%s&uid=%d&type=%d", BASE_REQUEST_URL, currPage, label, age,keyword,uid,type);
    }

    //获取我的物件列表
    public static String mythingsApi(int currPage,long uid) {
        return String.format("%s/thing/mythingsApi/%d/%d", BASE_REQUEST_URL, currPage,uid);
    }

    //获取物件信息
    public static String getThingInfoApi(int id,long uid) {
        // The middle path segment is always 0, so the path reads id/0/uid.
        return String.format("%s/thing/infoApi/%d/%d/%d", BASE_REQUEST_URL, id, 0,uid);
    }

    //注册: the server checks the SMS code it sent to the account's phone
    public static String getRegisterApi(String account,String password,int visitid,String code) {
        // visitid goes through %d, so it must be an integer.
        return String.format("%s/user/registerApi?account=%s&password=%s&visitid=%d&code=%s", BASE_REQUEST_URL, account,password,visitid,code);
    }
    //登录
    public static String getLoginApi(String account,String password,int visitid) {
        return String.format("%s/user/loginApi?account=%s&password=%s&visitid=%d", BASE_REQUEST_URL, account,password,visitid);
    }

    //修改密码: the server checks the old password, or for a reset the SMS code it sent
    public static String userUpdatePwd(String account,String password,String oldpassword,String code) {
        // The same updateApi endpoint as userUpdateNickname; which fields change depends on the
        // parameters sent.
        return String.format("%s/user/updateApi?account=%s&password=%s&oldpassword=%s&code=%s", BASE_REQUEST_URL, account,password,oldpassword,code);
    }

    //修改昵称
    public static String userUpdateNickname(String account,String nickname) {
        return String.format("%s/user/updateApi?account=%s&nickname=%s", BASE_REQUEST_URL, account,nickname);
    }

    //收藏保存
    public static String collectSaveApi(long oid,long uid) {
        return String.format("%s/collect/saveApi/%d/%d", BASE_REQUEST_URL,oid,uid);
    }

    //取消收藏
    public static String cancelCollectSaveApi(long oid,long uid) {
        return String.format("%s/collect/cancelApi/%d/%d", BASE_REQUEST_URL,oid,uid);
    }

    //点赞保存
    public static String praiseSaveApi(long oid,int type,long uid) {
        // Path order is object id, then type, then user id.
        return String.format("%s/praise/saveApi/%d/%d/%d", BASE_REQUEST_URL, oid,type,uid);
    }

    // 评论，留言保存
    public static String commentSaveApi(long oid,long uid,String comment,int type) {
        return String.format("%s/comment/saveApi?oid=%d&uid=%d&comment=%s&type=%d", BASE_REQUEST_URL,oid,uid,comment,type);
    }

    //子评论、回复；保存
    public static String saveCommentZiApi(long oid,long uid,String comment) {
        return String.format("%s/comment/saveCommentZiApi?oid=%d&uid=%d&comment=%s", BASE_REQUEST_URL,oid, uid,comment);
    }

    //对评论的回复
    public static String saveCommentZiReplyApi(long oid,long uid,long tuid,long cid,String comment) {
        // tuid and cid go in as extra query parameters after oid and uid.
        return String.format("%s/comment/saveCommentZiReplyApi?oid=%d&uid=%d&tuid=%d&cid=%d&comment=%s", BASE_REQUEST_URL,oid, uid,tuid,cid,comment);
    }

    //获取子评论
    public static String zommentsApi(int currPage,long oid,long uid) {
        // Three path segments: page, oid and uid. getSubCommentsApi calls the same path with only
        // page and oid.
        return String.format("%s/comment/zommentsApi/%d/%d/%d", BASE_REQUEST_URL,currPage,oid,uid );
    }

    //取消子评论
    public static String cancelZiApi(long id) {
        return String.format("%s/comment/cancelZiApi/%d", BASE_REQUEST_URL,id);
    }

    //取消子评论回复
    public static String cancelZiReply(long id) {
        return String.format("%s/comment/cancelZiReply/%d", BASE_REQUEST_URL,id);
    }

    //意见反馈
    public static String opinionSaveApi(String content,String contact) {
        return String.format("%s/opinion/saveApi?content=%s&contact=%s", BASE_REQUEST_URL, content, contact);
    }

    //获取验证码
    public static String getVerCodeApi(String phone) {
        return String.format("%s/code/getVerCodeApi?phone=%s", BASE_REQUEST_URL, phone);
    }

    //保存兴趣标签
    public static String interestApi(String uid,String labels) {
        // uid is a String here and is inserted as is.
        return String.format("%s/user/interestApi?uid=%s&labels=%s", BASE_REQUEST_URL, uid,labels);
    }

    //软件升级
    public static String getVersionApi() {
        return String.format("%s/version/getVersionApi", BASE_REQUEST_URL);
    }

    //上传头像
    public static String uploadPhotoApi(String account) {
        return String.format("%s/user/uploadPhotoApi?account=%s", BASE_REQUEST_URL, account);
    }

    //获取评论列表
    public static String getCommentsApi(int currPage, int oid,long uid) {
        return String.format("%s/comment/commentsApi/%d/%d/%d", BASE_REQUEST_URL, currPage, oid,uid);
    }

    //获取子评论列表
    public static String getSubCommentsApi(int currPage, long oid) {
        return String.format("%s/comment/zommentsApi/%d/%d", BASE_REQUEST_URL, currPage,oid);
    }

    //获取标签
    public static String getInterestLabelsApi(String uid) {
        // uid is joined into the format string itself rather than passed as an argument, so a "%"
        // in it would be read as a format specifier. For uid "12" the result is
        // base/tlabel/labelsApi/12.
        return String.format("%s/tlabel/labelsApi/"+uid, BASE_REQUEST_URL);
    }

    //banner图
    public static String getAdvApi() {
        return String.format("%s/advert/getAdverApi", BASE_REQUEST_URL);
    }

    //获取材料
    public static String getCaiLioaApi(int tid) {
        return String.format("%s/tmaterial/getMaterialApi/%d", BASE_REQUEST_URL,tid);
    }

    //记录阅读
    public static String getReadingApi(int oid,long uid) {
        return String.format("%s/reading/readApi/%d/%d", BASE_REQUEST_URL,oid,uid);
    }

    //分享详情页
    public static String shareDetailstep(int oid,long uid) {
        // The only URL built on the share base instead of the API base.
        return String.format("%s/thing/detailstep/%d/%d", BASE_REQUEST_SHAREURL,oid,uid);
    }

    //阅读分享
    public static String getShareApi(int oid,long uid,int type) {
        return String.format("%s/share/shareApi/%d/%d/%d", BASE_REQUEST_URL,oid,uid,type);
    }

    //购物车列表
    public static String getShopCarApi(long uid,int currPage) {
        // User id comes before the page number in this path.
        return String.format("%s/shopcart/shopcartsApi/%d/%d", BASE_REQUEST_URL,uid,currPage);
    }

    //添加购物车
    public static String getJiaShopCarApi(int oid,long uid) {
        return String.format("%s/shopcart/saveApi/%d/%d", BASE_REQUEST_URL,oid,uid);
    }

    //购物车购买数量
    public static String numberSaveApi(int oid,long uid,int number) {
        // Same saveApi path as getJiaShopCarApi, with the quantity added as a third segment.
        return String.format("%s/shopcart/saveApi/%d/%d/%d", BASE_REQUEST_URL,oid,uid,number);
    }

    //购物车数量
    public static String getShopCarNumberApi(long uid) {
        // Built like getInterestLabelsApi: uid is joined into the format string before formatting.
        return String.format("%s/shopcart/shopCountApi/"+uid, BASE_REQUEST_URL);
    }

    //删除购物车
    public static String deleteShopCarApi(int oid) {
        return String.format("%s/shopcart/deleteApi/%d", BASE_REQUEST_URL,oid);
    }

    //获取默认地址
    public static String getDefaddressApi(long uid ) {
        return String.format("%s/address/defaddressApi/%d", BASE_REQUEST_URL, uid);
    }

    //获取地址列表
    public static String getAddressListApi(long uid,int currPage ) {
        return String.format("%s/address/addressApi/%d/%d", BASE_REQUEST_URL, uid,currPage);
    }

    // 添加编辑地址
    public static String addAddressSaveApi(int id,long uid,String uname,String phone,String area,String address,String defaddr) {
        // Every address field, including id and defaddr, goes into one query string.
        return String.format("%s/address/saveApi?id=%d&uid=%d&uname=%s&phone=%s&area=%s&address=%s&defaddr=%s", BASE_REQUEST_URL,id, uid,uname,phone,area,address,defaddr);
    }

    //删除地址
    public static String deleteAddressApi(int oid) {
        return String.format("%s/address/deleteApi/%d", BASE_REQUEST_URL,oid);
    }

    //生成订单
    public static String indentOrderSaveApi(long uid,String uname,String phone,String area,String address,String indentdetail, int zhifutype,String amount) {
        // The zhifutype argument is sent under the query name "type", and amount stays a string.
        return String.format("%s/indent/addApi?uid=%d&uname=%s&phone=%s&area=%s&address=%s&indentdetail=%s&type=%d&amount=%s",
                BASE_REQUEST_URL,uid,uname,phone,area,address,indentdetail,zhifutype,amount);
    }

    //获取地区附加运价
    public static String getAddressOtherPriceApi(String area) {
        return String.format("%s/carriage/getCarriageApi?&area=%s", BASE_REQUEST_URL, area);
    }

    //查看订单列表
    public static String getMineOrderListApi(long uid,int status, int currPage) {
        // Path order is user id, status, then page.
        return String.format("%s/indent/indentsApi/%d/%d/%d", BASE_REQUEST_URL,uid,status,currPage);
    }

    //取消订单
    public static String cancelOrderApi(int oid) {
        return String.format("%s/indent/cancelApi/%d", BASE_REQUEST_URL,oid);
    }

    //确认收货
    public static String confirmReceipt(int oid) {
        return String.format("%s/indent/receiveApi/%d", BASE_REQUEST_URL,oid);
    }

    //查看物流
    public static String viewLogisticsApi(String wuliuno,String express) {
        return String.format("%s/kuaidi/rest?wuliuno=%s&express=%s", BASE_REQUEST_URL,wuliuno,express);
    }

    //删除订单
    public static String deleteOrderApi(int oid) {
        return String.format("%s/indent/deleteApi/%d", BASE_REQUEST_URL,oid);
    }

    //撤销订单
    public static String revokedOrderApi(int oid) {
        return String.format("%s/indent/revokedApi/%d", BASE_REQUEST_URL,oid);
    }

    //退款申请
    public static String refundApi(long uid,int id,String price,String reason,String cause) {
        // The method's id argument is sent as indentid.
        return String.format("%s/indent/refundApi?uid=%d&indentid=%d&price=%s&reason=%s&cause=%s", BASE_REQUEST_URL,uid,id,price,reason,cause);
    }

    //微信支付统一下单
    public static String getWXZhiFuApi(String productName,String productDesc,String orderno,int amount) {
        // amount is an int but is formatted with %s, which still gives plain digits: 150 becomes
        // "150".
        return String.format("%s/pay/unifiedorder?productName=%s&productDesc=%s&orderno=%s&amount=%s", WXPAYAPI_URL,productName,productDesc,orderno,amount);
    }

    //访问量
    public static String visitApi(long uid) {
        return String.format("%s/user/visitApi/%d", BASE_REQUEST_URL,uid);
    }

    //营业时间
    public static String getTimeAreaApi() {
        return String.format("%s/shuttime/getShutTimeApi", BASE_REQUEST_URL);
    }
}
