/*
 * Holds one praise record: three int ids, which can only be set, and the head-picture text, which
 * can also be read back.
 */
package cc.steam.sw.node;

/**
 * Praise of a user
 */
public class PraiseNode {
    private int id = 0;
    private int oid = 0;
    private int uid = 0;
    private String uhead = "";

    public void setId(int id) { this.id = id; }
    public void setOid(int oid) { this.oid = oid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getUhead() { return uhead; }
    public void setUhead(String uhead) { this.uhead = uhead; }
}
