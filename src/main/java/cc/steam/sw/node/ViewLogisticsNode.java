/*
 * One class serves both the tracking reply and each entry in it. The reply-level fields (errcode,
 * name, message, status, order) sit beside the entry-level time and content. mNodes holds the
 * entries as further ViewLogisticsNode objects.
 */
package cc.steam.sw.node;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracking reply, and one of its entries (time, content)
 */
public class ViewLogisticsNode {
    private String errcode = "";
    private String id = "";
    private String name = "";
    private String message = "";
    /**
     * Starts as "-1" rather than empty, so a reply whose status was never set reads as "-1", not
     * as a blank.
     */
    private String status = "-1";
    private String order = "";
    private String time = "";
    private String content = "";
    /**
     * Starts empty, so a reply with no entries gives an empty list. getmNodes returns this same
     * list, so changes to it show up in the reply.
     */
    private List<ViewLogisticsNode> mNodes = new ArrayList<ViewLogisticsNode>();

    public String getErrcode() { return errcode; }
    public void setErrcode(String errcode) { this.errcode = errcode; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getOrder() { return order; }
    public void setOrder(String order) { this.order = order; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public List<ViewLogisticsNode> getmNodes() { return mNodes; }
    public void setmNodes(List<ViewLogisticsNode> mNodes) { this.mNodes = mNodes; }
}
