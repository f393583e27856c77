/*
 * Holds one order: its status, amount, order and tracking numbers, the recipient's contact details
 * and address, and its dates. The order's lines are ShopCarNode objects, the same type used for
 * cart lines. The line list starts as an empty ArrayList, so callers can add lines without a null
 * check. setDetailNodes swaps in the caller's own list and keeps that reference.
 */
package cc.steam.sw.node;

import java.util.ArrayList;
import java.util.List;

/**
 * Order with its lines
 */
public class OrderNode {
    private int id = 0;
    private int uid = 0;
    /**
     * A bare int that starts at 0. The meaning of each value is given by the callers, not by this
     * class.
     */
    private int status = 0;
    /**
     * A double, so sums of prices can carry binary rounding. For example, 0.1 + 0.2 gives
     * 0.30000000000000004, so round before display.
     */
    private double amount = 0;
    private String cdate = "";
    private String wuliuno = "";
    private String orderno = "";
    private String phone = "";
    private String uname = "";
    private String area = "";
    private String address = "";
    private String express = "";
    /**
     * Kept as raw strings. Nothing here parses them or checks their form.
     */
    private String paydate = "";
    private String deliverytime = "";
    private List<ShopCarNode> detailNodes = new ArrayList<ShopCarNode>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setUid(int uid) { this.uid = uid; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getCdate() { return cdate; }
    public void setCdate(String cdate) { this.cdate = cdate; }
    public String getWuliuno() { return wuliuno; }
    public void setWuliuno(String wuliuno) { this.wuliuno = wuliuno; }
    public String getOrderno() { return orderno; }
    public void setOrderno(String orderno) { this.orderno = orderno; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getUname() { return uname; }
    public void setUname(String uname) { this.uname = uname; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getExpress() { return express; }
    public void setExpress(String express) { this.express = express; }
    public String getPaydate() { return paydate; }
    public void setPaydate(String paydate) { this.paydate = paydate; }
    public String getDeliverytime() { return deliverytime; }
    public void setDeliverytime(String deliverytime) { this.deliverytime = deliverytime; }
    /**
     * Returns the live list, so adding to it changes this order's lines directly.
     */
    public List<ShopCarNode> getDetailNodes() { return detailNodes; }
    public void setDetailNodes(List<ShopCarNode> detailNodes) { this.detailNodes = detailNodes; }
}
