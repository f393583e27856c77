/*
 * Holds one search-history entry: an id, a user id and a keyword, all stored as strings.
 */
package cc.steam.sw.node;

/**
 * Search history row
 */
public class SearchHisNode {
    private String id = "";
    private String userId = "";
    private String keyword = "";

    public SearchHisNode() {
    }

    /**
     * Leaves id at its empty default, so an entry built this way has no id until setId is called.
     */
    public SearchHisNode(String userId, String keyword) {
        this.userId = userId;
        this.keyword = keyword;
    }

    public void setId(String id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
}
