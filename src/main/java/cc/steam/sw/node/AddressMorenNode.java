/*
 * Holds one delivery address of a user: the contact name, phone, area and street text. Every field
 * starts non-null, so a new instance reads as zeros and empty strings until it is filled in.
 */
package cc.steam.sw.node;

/**
 * Delivery address; defaddr "1" = default
 */
public class AddressMorenNode {
    private int id = 0;
    private int uid = 0;
    private String uname = "";
    private String phone = "";
    private String area = "";
    private String address = "";
    /**
     * Starts as "0", so a new address is not the default until it is set to "1". Compare it with
     * equals, not ==.
     */
    private String defaddr = "0";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setUid(int uid) { this.uid = uid; }
    public String getUname() { return uname; }
    public void setUname(String uname) { this.uname = uname; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDefaddr() { return defaddr; }
    public void setDefaddr(String defaddr) { this.defaddr = defaddr; }
}
