/*
 * Holds one user: the account, nickname, password, mobile, photo, interest text and token, plus an
 * exit status.
 */
package cc.steam.sw.node;

/**
 * User row (DBHelper table user); exitstatus 1 = signed out
 */
public class UserNode {
    /**
     * A boxed Long that starts at 0L. setId takes a primitive long, so this class never sets the
     * id to null.
     */
    private Long id = 0L;
    private String account = "";
    private String nickname = "";
    private String password = "";
    private String mobile = "";
    private String photo = "";
    /**
     * A single string. This class does no splitting or parsing of it.
     */
    private String interest = "";
    private String token = "";
    /**
     * Starts at 0, so a new instance does not count as signed out until it is set to 1.
     */
    private int exitstatus = 0;

    public Long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getInterest() { return interest; }
    public void setInterest(String interest) { this.interest = interest; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public int getExitstatus() { return exitstatus; }
    public void setExitstatus(int exitstatus) { this.exitstatus = exitstatus; }
}
