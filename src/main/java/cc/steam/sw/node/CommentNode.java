/*
 * Holds one comment or reply record. Ids and the praise flag are ints; the date, text, picture and
 * user details are strings. The two counters, pcount and ccount, are strings that start at "0", so
 * callers must parse them before doing arithmetic. Every text field starts non-null, so unset
 * values read as empty strings.
 */
package cc.steam.sw.node;

/**
 * Comment or reply
 */
public class CommentNode {
    private int id = 0;
    private int oid = 0;
    private int uid = 0;
    /**
     * An int that starts at 0. The setter accepts any value and applies no range.
     */
    private int isPraise = 0;
    private int tuid = 0;
    private int cid = 0;
    /**
     * The date is raw text. If it is in "yyyy-MM-dd HH:mm:ss" form, DateKit.displayFormat can
     * render it as a relative time. Any other text comes back unchanged.
     */
    private String cdate = "";
    private String uhead = "";
    private String comment = "";
    private String nname = "";
    private String pcount = "0";
    private String ccount = "0";
    private String picture = "";
    private String mobile = "";
    /**
     * The umobile and tumobile fields sit beside mobile. The tu-prefixed fields (tuid, tumobile,
     * tunickname, tuphoto) are kept apart from the uid-side fields uhead, nname and umobile.
     */
    private String umobile = "";
    private String tumobile = "";
    private String tunickname = "";
    private String tuphoto = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getOid() { return oid; }
    public void setOid(int oid) { this.oid = oid; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public int getIsPraise() { return isPraise; }
    public void setIsPraise(int isPraise) { this.isPraise = isPraise; }
    public int getTuid() { return tuid; }
    public void setTuid(int tuid) { this.tuid = tuid; }
    public int getCid() { return cid; }
    public void setCid(int cid) { this.cid = cid; }
    public String getCdate() { return cdate; }
    public void setCdate(String cdate) { this.cdate = cdate; }
    public String getUhead() { return uhead; }
    public void setUhead(String uhead) { this.uhead = uhead; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public String getNname() { return nname; }
    public void setNname(String nname) { this.nname = nname; }
    public String getPcount() { return pcount; }
    public void setPcount(String pcount) { this.pcount = pcount; }
    public String getCcount() { return ccount; }
    public void setCcount(String ccount) { this.ccount = ccount; }
    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getUmobile() { return umobile; }
    public void setUmobile(String umobile) { this.umobile = umobile; }
    public String getTumobile() { return tumobile; }
    public void setTumobile(String tumobile) { this.tumobile = tumobile; }
    public String getTunickname() { return tunickname; }
    public void setTunickname(String tunickname) { this.tunickname = tunickname; }
    public void setTuphoto(String tuphoto) { this.tuphoto = tuphoto; }
}
