/*
 * Converts the server's JSON reply strings into the app's node objects, flags, codes and counts,
 * with one static method per kind of reply. Most methods build a JSONObject from the raw string
 * and treat the reply as successful only when its "errorCode" value is the string "0". They then
 * copy each key that is present into the matching setter, so absent keys keep the node's defaults.
 * Any exception is caught and printed, so a method returns whatever it had built when the failure
 * hit: null, a default value, an empty or partly filled list, or a partly filled node. Two methods
 * also change app state by handing a fresh UserNode to UserAction, and the shopping cart parser
 * stores a minimum sale value in a static field that outlives the call.
 */
package cc.steam.sw.utils;

import cc.steam.sw.SWApplication;
import cc.steam.sw.action.UserAction;
import cc.steam.sw.node.AddressMorenNode;
import cc.steam.sw.node.CaiLiaoNode;
import cc.steam.sw.node.CommentNode;
import cc.steam.sw.node.InterestNode;
import cc.steam.sw.node.OrderNode;
import cc.steam.sw.node.PraiseNode;
import cc.steam.sw.node.ShopCarNode;
import cc.steam.sw.node.StartAdverNode;
import cc.steam.sw.node.ThingNode;
import cc.steam.sw.node.TimeAreaNode;
import cc.steam.sw.node.TmaterialNode;
import cc.steam.sw.node.TstepNode;
import cc.steam.sw.node.TstepTagInfosNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.node.VersionNode;
import cc.steam.sw.node.ViewLogisticsNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static members are declared here, and the only state kept between calls is the minsale
 * field.
 */
public final class ParseJson {

	/**
	 * Written by parseShopCarListNodes from the reply's "minsale", but only when errorCode is "0"
	 * and the key is present; otherwise it keeps its last value, starting at 0, and being static
	 * it is shared by every caller.
	 */
	public static int minsale = 0;
	
	/**
	 * 发送求情结果验证
	 */
	public static boolean parseReqSuccess(String buf) {
		// Starts false, so a reply without "errorCode", with any code other than "0", or whose
		// text fails to parse all give false.
		boolean isSuccess = false;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if (jsonObj.has("errorCode")) {
				if ("0".equals(jsonObj.getString("errorCode"))) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * 发送求情结果错误码获取
	 */
	public static int parseReqGetErrorcode(String buf) {
		// Maps the reply's errorCode to 0 or 2 only; any other code, a missing key or unparsable
		// text leaves -1. For example {"errorCode":"5"} gives -1, the same as a broken reply, so
		// callers can tell only these two codes apart.
		int errorcode = -1;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if (jsonObj.has("errorCode")) {
				if ("0".equals(jsonObj.getString("errorCode"))) {
					errorcode = 0;
				}else if ("2".equals(jsonObj.getString("errorCode"))) {
					errorcode = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorcode;
	}
	
	/**
	 * 获取主页中Thing数据
	 */
	public static List<ThingNode> parseThingNodes(String buf)
	{
		// Stays null unless errorCode is "0"; a missing errorCode also ends as null, because
		// getString throws before the list exists.
		List<ThingNode> thingNodes = null;
		try 
		{
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				// The list is created before "things" is read, so a success reply whose "things"
				// is missing or not an array returns this empty list rather than null. An
				// exception on the third entry returns the first two.
				thingNodes = new ArrayList<ThingNode>();
				JSONArray array = jsonObj.getJSONArray("things");
				// Array order is kept, and each entry becomes one ThingNode; keys absent from an
				// entry leave that node's defaults.
				for (int i=0; i<array.length(); i++)
				{
					ThingNode thingNode = new ThingNode();
					JSONObject subObj = array.getJSONObject(i);
					if (subObj.has("id")) {
						// id, sizes and counters are read with getInt, and a value it cannot read
						// as an int throws, ending the list at the entries already added.
						thingNode.setId(subObj.getInt("id"));
					}
					if (subObj.has("cdate")) {
						thingNode.setCdate(subObj.getString("cdate"));
					}
					if (subObj.has("depict")) {
						thingNode.setDepict(subObj.getString("depict"));
					}
					if (subObj.has("label")) {
						thingNode.setLabel(subObj.getString("label"));
					}
					if (subObj.has("photo")) {
						thingNode.setPhoto(subObj.getString("photo"));
					}
					if (subObj.has("title")) {
						thingNode.setTitle(subObj.getString("title"));
					}
					if (subObj.has("width")) {
						thingNode.setWidth(subObj.getInt("width"));
					}
					if (subObj.has("height")) {
						thingNode.setHeight(subObj.getInt("height"));
					}
					if (subObj.has("praise")) {
						thingNode.setPraise(subObj.getInt("praise"));
					}
					if (subObj.has("collect")) {
						thingNode.setCollect(subObj.getInt("collect"));
					}
					if (subObj.has("reading")) {
						thingNode.setReading(subObj.getInt("reading"));
					}
					if (subObj.has("ccdate")) {
						thingNode.setCcdate(subObj.getString("ccdate"));
					}
					if (subObj.has("isReading")) {
						// The reading, collect and praise flags are read per item here, while
						// parseThingNode reads isCollect and isPraise from the reply's top level.
						thingNode.setIsReading(subObj.getInt("isReading"));
					}
					if (subObj.has("isCollect")) {
						thingNode.setIsCollect(subObj.getInt("isCollect"));
					}
					if (subObj.has("isPraise")) {
						thingNode.setIsPraise(subObj.getInt("isPraise"));
					}
					if (subObj.has("age")) {
						thingNode.setAge(subObj.getString("age"));
					}
					if (subObj.has("video")) {
						thingNode.setVideo(subObj.getString("video"));
					}
					if (subObj.has("price")) {
						thingNode.setPrice(subObj.getDouble("price"));
					}
					if (subObj.has("discount")) {
						thingNode.setDiscount(subObj.getDouble("discount"));
					}
					if (subObj.has("stock")){
						thingNode.setStock(subObj.getInt("stock"));
					}
					if (subObj.has("sales")) {
						thingNode.setSales(subObj.getInt("sales"));
					}
					if (subObj.has("serialnum")) {
						thingNode.setSerialnum(subObj.getString("serialnum"));
					}
					if (subObj.has("suitflag")) {
						thingNode.setSuitflag(subObj.getInt("suitflag"));
					}
					if (subObj.has("sellflag")) {
						thingNode.setSellflag(subObj.getInt("sellflag"));
					}
					if (subObj.has("grcode")) {
						thingNode.setGrcode(subObj.getString("grcode"));
					}
					if (subObj.has("baseSale")) {
						thingNode.setBaseSale(subObj.getInt("baseSale"));
					}
					thingNodes.add(thingNode);
				}
			}else {
				// Gives the same null the method would return anyway, since thingNodes is only
				// assigned on the success branch.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thingNodes;
	}
	
	
	/**
	 * 获取详细界面的Thing数据
	 */
	public static ThingNode parseThingNode(String buf)
	{
		// Stays null only when the reply fails to parse, lacks errorCode, has a code other than
		// "0" or has no "thing" key. Once the node is created it is returned even if later parsing
		// throws, carrying only the fields set before the failure.
		ThingNode thingNode = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode")) && jsonObj.has("thing")) {
					thingNode = new ThingNode();
					JSONObject subObj = jsonObj.getJSONObject("thing");
					if (subObj != null) {
						if (subObj.has("id"))
							thingNode.setId(subObj.getInt("id"));
						if (subObj.has("cdate")) {
							thingNode.setCdate(subObj.getString("cdate"));
						}
						if (subObj.has("depict")) {
							thingNode.setDepict(subObj.getString("depict"));
						}
						if (subObj.has("label")) {
							thingNode.setLabel(subObj.getString("label"));
						}
						if (subObj.has("photo")) {
							thingNode.setPhoto(subObj.getString("photo"));
						}
						if (subObj.has("title")) {
							thingNode.setTitle(subObj.getString("title"));
						}
						if (subObj.has("width")) {
							thingNode.setWidth(subObj.getInt("width"));
						}
						if (subObj.has("height")) {
							thingNode.setHeight(subObj.getInt("height"));
						}
						// material, principle, origin and wxdepict, like tip and tmenucolor
						// further down, are read only by this detail parser, not by the list
						// parser above.
						if (subObj.has("material")) {
							thingNode.setMaterial(subObj.getString("material"));
						}
						if (subObj.has("principle")) {
							thingNode.setPrinciple(subObj.getString("principle"));
						}
						if (subObj.has("origin")) {
							thingNode.setOrigin(subObj.getString("origin"));
						}
						if (subObj.has("wxdepict")) {
							thingNode.setWxdepict(subObj.getString("wxdepict"));
						}
						if (subObj.has("video")) {
							thingNode.setVideo(subObj.getString("video"));
						}
						if (subObj.has("price")) {
							thingNode.setPrice(subObj.getDouble("price"));
						}
						if (subObj.has("discount")) {
							thingNode.setDiscount(subObj.getDouble("discount"));
						}
						if (subObj.has("stock")) {
							thingNode.setStock(subObj.getInt("stock"));
						}
						if (subObj.has("sales")) {
							thingNode.setSales(subObj.getInt("sales"));
						}
						if (subObj.has("serialnum")) {
							thingNode.setSerialnum(subObj.getString("serialnum"));
						}
						if (subObj.has("suitflag")) {
							thingNode.setSuitflag(subObj.getInt("suitflag"));
						}
						if (subObj.has("sellflag")) {
							thingNode.setSellflag(subObj.getInt("sellflag"));
						}
						if (subObj.has("grcode")) {
							thingNode.setGrcode(subObj.getString("grcode"));
						}
						if (subObj.has("baseSale")) {
							thingNode.setBaseSale(subObj.getInt("baseSale"));
						}
						if (subObj.has("tip")) {
							thingNode.setTip(subObj.getString("tip"));
						}
						if (subObj.has("tmenucolor")) {
							thingNode.setTmenucolor(subObj.getInt("tmenucolor"));
						}
					}
					// The praise flag, collect flag and comment count come from the top level of
					// the reply, beside "thing", not from inside the thing object.
					if (jsonObj.has("isPraise")) {
						thingNode.setIsPraise(jsonObj.getInt("isPraise"));
					}
					if (jsonObj.has("isCollect")) {
						thingNode.setIsCollect(jsonObj.getInt("isCollect"));
					}
					if (jsonObj.has("commentnum")) {
						thingNode.setCommentnum(jsonObj.getInt("commentnum"));
					}
					// Material rows and steps are also top-level arrays of the reply. When a key
					// is absent its setter is never called, so that list on the node stays at
					// whatever ThingNode holds by default.
					if (jsonObj.has("tmaterials")) {
						List<TmaterialNode> tmaterialNodes = new ArrayList<TmaterialNode>();
						JSONArray array = jsonObj.getJSONArray("tmaterials");
						for (int i=0; i<array.length(); i++)
						{
							// subObj is reused as the row variable, since the thing object it held
							// is no longer needed at this point.
							subObj = array.getJSONObject(i);
							TmaterialNode tmaterialNode = new TmaterialNode();
							if (subObj.has("id")) {
								tmaterialNode.setId(subObj.getInt("id"));
							}
							if (subObj.has("material")) {
								tmaterialNode.setMaterial(subObj.getString("material"));
							}
							if (subObj.has("quantity")) {
								tmaterialNode.setQuantity(subObj.getString("quantity"));
							}
							if (subObj.has("step")) {
								tmaterialNode.setStep(subObj.getInt("step"));
							}
							if (subObj.has("tid")) {
								tmaterialNode.setTid(subObj.getInt("tid"));
							}
							tmaterialNodes.add(tmaterialNode);
						}
						thingNode.setTmaterialNodes(tmaterialNodes);
					}
					if (jsonObj.has("tsteps")) {
						List<TstepNode> tstepNodes = new ArrayList<TstepNode>();
						JSONArray array = jsonObj.getJSONArray("tsteps");
						for (int i=0; i<array.length(); i++)
						{
							subObj = array.getJSONObject(i);
							TstepNode tstepNode = new TstepNode();
							if (subObj.has("id")) {
								tstepNode.setId(subObj.getInt("id"));
							}
							if (subObj.has("tid")) {
								tstepNode.setTid(subObj.getInt("tid"));
							}
							if (subObj.has("step")) {
								tstepNode.setStep(subObj.getInt("step"));
							}
							if (subObj.has("photo")) {
								tstepNode.setPhoto(subObj.getString("photo"));
							}
							if (subObj.has("depict")) {
								tstepNode.setDepict(subObj.getString("depict"));
							}
							if (subObj.has("cdate")) {
								tstepNode.setCdate(subObj.getString("cdate"));
							}
							// Unlike the thing itself, a step's height and width are read as
							// strings.
							if (subObj.has("height")) {
								tstepNode.setHeight(subObj.getString("height"));
							}
							if (subObj.has("width")) {
								tstepNode.setWidth(subObj.getString("width"));
							}
							if (subObj.has("video")) {
								tstepNode.setVideo(subObj.getString("video"));
							}
							// Each step can carry its own tag list, which is parsed into
							// TstepTagInfosNode objects in array order and attached to that step
							// only.
							if (subObj.has("taginfos")) {
								List<TstepTagInfosNode> taginfoslNodes = new ArrayList<TstepTagInfosNode>();
								JSONArray subArray = subObj.getJSONArray("taginfos");
								for (int j = 0; j < subArray.length(); j++) {
									TstepTagInfosNode taginfoNodezi = new TstepTagInfosNode();
									JSONObject subObjzi;
									subObjzi = subArray.getJSONObject(j);
									if (subObjzi.has("id")) {
										taginfoNodezi.setId(subObjzi.getInt("id"));
									}
									if (subObjzi.has("lx")) {
										// lx, ly and price are read as doubles and narrowed to
										// float, so a value such as 0.1234567891 is stored as
										// roughly 0.12345679.
										taginfoNodezi.setLx((float) subObjzi.getDouble("lx"));
									}
									if (subObjzi.has("ly")) {
										taginfoNodezi.setLy((float) subObjzi.getDouble("ly"));
									}
									if (subObjzi.has("stid")) {
										taginfoNodezi.setStid(subObjzi.getInt("stid"));
									}
									if (subObjzi.has("label")) {
										taginfoNodezi.setLabel(subObjzi.getString("label"));
									}
									if (subObjzi.has("price")) {
										taginfoNodezi.setPrice((float) subObjzi.getDouble("price"));
									}
									// The tag's tid is read as a string, while the tid of a
									// material row or step is read as an int.
									if (subObjzi.has("tid")) {
										taginfoNodezi.setTid(subObjzi.getString("tid"));
									}
									taginfoslNodes.add(taginfoNodezi);
								}
								tstepNode.setTstepInfoNodes(taginfoslNodes);
							}
							tstepNodes.add(tstepNode);
						}
						thingNode.setTstepNodes(tstepNodes);
					}
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return thingNode;
	}
	
	/**
	 * 获取验证码
	 */
	public static String parseVerCode(String buf) {
		// Returns "" when the code is not "0", the reply lacks errorCode or it fails to parse. A
		// success reply without "verCode" also returns "", because getString throws on the missing
		// key.
		String verCode = "";
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if (jsonObj.has("errorCode")) {
				if ("0".equals(jsonObj.getString("errorCode"))) {
					verCode = jsonObj.getString("verCode");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verCode;
	}
	
	
	/**
	 * 解析LoginNode
	 */
	public static boolean parseUserNode(String buf) {
		// Returns false only when parsing fails or an errorCode other than "0" is present, so a
		// reply with no errorCode counts as success. Once isSuccess is set true, a later exception
		// while reading "user" still returns true: for example {"user":5} gives true with
		// updateUserNode never called.
		boolean isSuccess = false;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if (jsonObj.has("errorCode") && !"0".equals(jsonObj.getString("errorCode")))
			{
				return isSuccess;
			}
			isSuccess = true;
			if (jsonObj.has("user")) {
				// When the currently held user has an account equal to the empty string,
				// exitUserNode is called before the new node is built.
				UserNode  userNode = SWApplication.getInstance().getUserNode();
				if (userNode != null && "".equals(userNode.getAccount())) {
					UserAction.getInstance().exitUserNode();
				}
				// A fresh node is built, so fields missing from the reply stay at UserNode
				// defaults rather than keeping the held user's values.
				userNode = new UserNode();
				JSONObject subObj = jsonObj.getJSONObject("user");
				if (subObj.has("id")) {
					// The user id is read as a long, unlike the int ids read elsewhere in this
					// class.
					userNode.setId(subObj.getLong("id"));
				}
				if (subObj.has("account")) {
					userNode.setAccount(subObj.getString("account"));
				}
				if (subObj.has("nickname")) {
					userNode.setNickname(subObj.getString("nickname"));
				}
				if (subObj.has("mobile")) {
					userNode.setMobile(subObj.getString("mobile"));
				}
				if (subObj.has("photo")) {
					userNode.setPhoto(subObj.getString("photo"));
				}
				if (subObj.has("interest")) {
					userNode.setInterest(subObj.getString("interest"));
				}
				if (subObj.has("token")) {
					userNode.setToken(subObj.getString("token"));
				}
				// The password is kept only on the phone: the same account keeps it.
				UserNode oldNode = SWApplication.getInstance().getUserNode();
				// The held node is read again here, after a possible exitUserNode call. Accounts
				// are compared exactly, so a different account leaves the new node with no
				// password copied.
				if (oldNode != null && oldNode.getAccount().equals(userNode.getAccount())) {
					userNode.setPassword(oldNode.getPassword());
				}
				// Reached only when the reply holds "user"; a success reply without it leaves the
				// held user as it was.
				UserAction.getInstance().updateUserNode(userNode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	public static String parseRegisterUserNode(String buf) {
		// Defaults to "0", so a reply with no errorCode is treated as success and its user, if
		// any, is stored. Unparsable text also returns "0", because the exception comes before
		// errorCode is reassigned. Otherwise the raw code text is returned, for example "3".
		String errorCode = "0";
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if (jsonObj.has("errorCode"))
			{
				errorCode = jsonObj.getString("errorCode");
			}
			if ("0".equals(errorCode)) {
				if (jsonObj.has("user")) {
					// Runs the same empty-account check as parseUserNode, but no password is
					// copied from the held node, so the stored node's password stays at the
					// UserNode default.
					UserNode  userNode = SWApplication.getInstance().getUserNode();
					if (userNode != null && "".equals(userNode.getAccount())) {
						UserAction.getInstance().exitUserNode();
					}
					userNode = new UserNode();
					JSONObject subObj = jsonObj.getJSONObject("user");
					if (subObj.has("id")) {
						userNode.setId(subObj.getLong("id"));
					}
					if (subObj.has("account")) {
						userNode.setAccount(subObj.getString("account"));
					}
					if (subObj.has("nickname")) {
						userNode.setNickname(subObj.getString("nickname"));
					}
					if (subObj.has("mobile")) {
						userNode.setMobile(subObj.getString("mobile"));
					}
					if (subObj.has("photo")) {
						userNode.setPhoto(subObj.getString("photo"));
					}
					if (subObj.has("interest")) {
						userNode.setInterest(subObj.getString("interest"));
					}
					if (subObj.has("token")) {
						userNode.setToken(subObj.getString("token"));
					}
					UserAction.getInstance().updateUserNode(userNode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorCode;
	}
	
	/**
	 * 解析app版本信息
	 */
	public static VersionNode parseVersionNode(String buf)
	{
		// Null unless the reply parses, has errorCode "0" and holds "version"; a "version" value
		// that is not an object throws and also gives null.
		VersionNode versionNode = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if (jsonObj != null 
					&& "0".equals(jsonObj.getString("errorCode")) 
					&& jsonObj.has("version")) {
				JSONObject subjsonObj = jsonObj.getJSONObject("version");
				if (subjsonObj != null) {
					versionNode = new VersionNode();
					if (subjsonObj.has("id")) {
						versionNode.setId(subjsonObj.getInt("id"));
					}
					if (subjsonObj.has("vcode")) {
						versionNode.setVcode(subjsonObj.getString("vcode"));
					}
					if (subjsonObj.has("cdate")) {
						versionNode.setCdate(subjsonObj.getString("cdate"));
					}
					if (subjsonObj.has("verimprint")) {
						versionNode.setVerimprint(subjsonObj.getString("verimprint"));
					}
					if (subjsonObj.has("vfile")) {
						versionNode.setVfile(subjsonObj.getString("vfile"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionNode;
	}
	
	
	
	
	/**
	 * 解析得到评论
	 */
	public static List<CommentNode> parseCommentNodes(String buf)
	{
		// Follows the same rules as parseThingNodes: null for a code other than "0", a missing
		// errorCode or bad text, and an empty or partial list when "comments" is missing or an
		// entry fails.
		List<CommentNode> commentNodes = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				commentNodes = new ArrayList<CommentNode>();
				JSONArray array = jsonObj.getJSONArray("comments");
				for (int i=0; i<array.length(); i++)
				{
					CommentNode commentNode = new CommentNode();
					JSONObject subObj = array.getJSONObject(i);
					if (subObj.has("id")) {
						commentNode.setId(subObj.getInt("id"));
					}
					if (subObj.has("cdate")) {
						commentNode.setCdate(subObj.getString("cdate"));
					}
					if (subObj.has("oid")) {
						commentNode.setOid(subObj.getInt("oid"));
					}
					if (subObj.has("uid")) {
						commentNode.setUid(subObj.getInt("uid"));
					}
					// The commenter's "photo" goes to setUhead and "nickname" to setNname, so the
					// node's field names differ from the reply's keys.
					if (subObj.has("photo")) {
						commentNode.setUhead(subObj.getString("photo"));
					}
					if (subObj.has("comment")) {
						commentNode.setComment(subObj.getString("comment"));
					}
					if (subObj.has("nickname")) {
						commentNode.setNname(subObj.getString("nickname"));
					}
					// pcount and ccount are read as text, not as numbers.
					if (subObj.has("pcount")) {
						commentNode.setPcount(subObj.getString("pcount"));
					}
					if (subObj.has("ccount")) {
						commentNode.setCcount(subObj.getString("ccount"));
					}
					if (subObj.has("picture")) {
						commentNode.setPicture(subObj.getString("picture"));
					}
					if (subObj.has("isPraise")) {
						commentNode.setIsPraise(subObj.getInt("isPraise"));
					}
					if (subObj.has("mobile")) {
						commentNode.setMobile(subObj.getString("mobile"));
					}
					if (subObj.has("umobile")) {
						commentNode.setUmobile(subObj.getString("umobile"));
					}
					commentNodes.add(commentNode);
				}
			}else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentNodes;
	}
	
	
	/**
	 * 解析得到评论(包含回复)
	 */
	public static List<CommentNode> parseCommentZiNodes(String buf)
	{
		List<CommentNode> commentNodes = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				commentNodes = new ArrayList<CommentNode>();
				JSONArray array = jsonObj.getJSONArray("comments");
				for (int i=0; i<array.length(); i++)
				{
					CommentNode commentNode = new CommentNode();
					JSONObject subObj = array.getJSONObject(i);
					if (subObj.has("id")) {
						commentNode.setId(subObj.getInt("id"));
					}
					if (subObj.has("cdate")) {
						commentNode.setCdate(subObj.getString("cdate"));
					}
					if (subObj.has("oid")) {
						commentNode.setOid(subObj.getInt("oid"));
					}
					if (subObj.has("uid")) {
						commentNode.setUid(subObj.getInt("uid"));
					}
					if (subObj.has("photo")) {
						commentNode.setUhead(subObj.getString("photo"));
					}
					if (subObj.has("comment")) {
						commentNode.setComment(subObj.getString("comment"));
					}
					if (subObj.has("nickname")) {
						commentNode.setNname(subObj.getString("nickname"));
					}
					if (subObj.has("pcount")) {
						commentNode.setPcount(subObj.getString("pcount"));
					}
					if (subObj.has("ccount")) {
						commentNode.setCcount(subObj.getString("ccount"));
					}
					if (subObj.has("picture")) {
						commentNode.setPicture(subObj.getString("picture"));
					}
					if (subObj.has("tuid")) {
						commentNode.setTuid(subObj.getInt("tuid"));
					}
					if (subObj.has("tunickname")) {
						commentNode.setTunickname(subObj.getString("tunickname"));
					}
					if (subObj.has("tuphoto")) {
						commentNode.setTuphoto(subObj.getString("tuphoto"));
					}
					if (subObj.has("mobile")) {
						commentNode.setMobile(subObj.getString("mobile"));
					}
					if (subObj.has("umobile")) {
						commentNode.setUmobile(subObj.getString("umobile"));
					}
					if (subObj.has("tumobile")) {
						commentNode.setTumobile(subObj.getString("tumobile"));
					}
					if (subObj.has("cid")) {
						commentNode.setCid(subObj.getInt("cid"));
					}
					//评论回复列表
					List<CommentNode>   replyNodes = new ArrayList<CommentNode>();
					if (subObj.has("subcomments")) {
						JSONArray subArray = subObj.getJSONArray("subcomments");
						JSONObject subObjzi;
						for (int j = 0; j < subArray.length(); j++) {
							CommentNode commentNodezi = new CommentNode();
							subObjzi = subArray.getJSONObject(j);
							if (subObjzi.has("id")) {
								commentNodezi.setId(subObjzi.getInt("id"));
							}
							if (subObjzi.has("cdate")) {
								commentNodezi.setCdate(subObjzi.getString("cdate"));
							}
							if (subObjzi.has("oid")) {
								commentNodezi.setOid(subObjzi.getInt("oid"));
							}
							// Reply entries use different keys from top-level comments: "uuid"
							// fills uid, "uphoto" fills uhead and "unickname" fills nname.
							if (subObjzi.has("uuid")) {
								commentNodezi.setUid(subObjzi.getInt("uuid"));
							}
							if (subObjzi.has("uphoto")) {
								commentNodezi.setUhead(subObjzi.getString("uphoto"));
							}
							if (subObjzi.has("comment")) {
								commentNodezi.setComment(subObjzi.getString("comment"));
							}
							if (subObjzi.has("unickname")) {
								commentNodezi.setNname(subObjzi.getString("unickname"));
							}
							if (subObjzi.has("pcount")) {
								commentNodezi.setPcount(subObjzi.getString("pcount"));
							}
							if (subObjzi.has("ccount")) {
								commentNodezi.setCcount(subObjzi.getString("ccount"));
							}
							if (subObjzi.has("picture")) {
								commentNodezi.setPicture(subObjzi.getString("picture"));
							}
							if (subObjzi.has("tuid")) {
								commentNodezi.setTuid(subObjzi.getInt("tuid"));
							}
							if (subObjzi.has("tunickname")) {
								commentNodezi.setTunickname(subObjzi.getString("tunickname"));
							}
							if (subObjzi.has("tuphoto")) {
								commentNodezi.setTuphoto(subObjzi.getString("tuphoto"));
							}
							if (subObjzi.has("mobile")) {
								commentNodezi.setMobile(subObjzi.getString("mobile"));
							}
							if (subObjzi.has("umobile")) {
								commentNodezi.setUmobile(subObjzi.getString("umobile"));
							}
							if (subObjzi.has("tumobile")) {
								commentNodezi.setTumobile(subObjzi.getString("tumobile"));
							}
							if (subObjzi.has("cid")) {
								commentNodezi.setCid(subObjzi.getInt("cid"));
							}
							replyNodes.add(commentNodezi);
						}
					}
					// The result is flat, with each comment followed directly by its own replies.
					// Two comments holding three and zero replies give the five nodes C1, R1, R2,
					// R3, C2, and the list itself carries no nesting.
					commentNodes.add(commentNode);
					commentNodes.addAll(replyNodes);
				}
			}else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentNodes;
	}
	
	/**
	 * 解析得到评论,  且判断用户是否赞评论
	 */
	public static CommentNode parseCommentNode(String buf)
	{
		// Created as soon as errorCode is "0", so a success reply without "commentDetail" returns
		// a node that holds at most the isPraise flag.
		CommentNode commentNode = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				commentNode = new CommentNode();
				// isPraise sits at the top level of the reply, beside "commentDetail", and tells
				// whether the user praised this comment.
				if (jsonObj.has("isPraise")) {
					commentNode.setIsPraise(jsonObj.getInt("isPraise"));
				}
				if (jsonObj.has("commentDetail")) {
					JSONObject subObj = jsonObj.getJSONObject("commentDetail");
					if (subObj != null) {
						if (subObj.has("id")) {
							commentNode.setId(subObj.getInt("id"));
						}
						if (subObj.has("cdate")) {
							commentNode.setCdate(subObj.getString("cdate"));
						}
						if (subObj.has("oid")) {
							commentNode.setOid(subObj.getInt("oid"));
						}
						if (subObj.has("uid")) {
							commentNode.setUid(subObj.getInt("uid"));
						}
						if (subObj.has("photo")) {
							commentNode.setUhead(subObj.getString("photo"));
						}
						if (subObj.has("comment")) {
							commentNode.setComment(subObj.getString("comment"));
						}
						if (subObj.has("nickname")) {
							commentNode.setNname(subObj.getString("nickname"));
						}
						if (subObj.has("pcount")) {
							commentNode.setPcount(subObj.getString("pcount"));
						}
						if (subObj.has("ccount")) {
							commentNode.setCcount(subObj.getString("ccount"));
						}
						if (subObj.has("picture")) {
							commentNode.setPicture(subObj.getString("picture"));
						}
						if (subObj.has("mobile")) {
							commentNode.setMobile(subObj.getString("mobile"));
						}
						if (subObj.has("umobile")) {
							commentNode.setUmobile(subObj.getString("umobile"));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentNode;
	}
	
	/**
	 * 解析得到赞
	 */
	public static List<PraiseNode> parsePraiseNodes(String buf)
	{
		// Null on failure or a code other than "0"; otherwise the list holds one PraiseNode per
		// entry of "praises", in order.
		List<PraiseNode> praiseNodes = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				praiseNodes = new ArrayList<PraiseNode>();
				JSONArray array = jsonObj.getJSONArray("praises");
				for (int i=0; i<array.length(); i++)
				{
					PraiseNode praiseNode = new PraiseNode();
					JSONObject subObj = array.getJSONObject(i);
					if (subObj.has("id")) {
						praiseNode.setId(subObj.getInt("id"));
					}
					if (subObj.has("oid")) {
						praiseNode.setOid(subObj.getInt("oid"));
					}
					if (subObj.has("uid")) {
						praiseNode.setUid(subObj.getInt("uid"));
					}
					// The praiser's "photo" key fills the node's uhead field.
					if (subObj.has("photo")) {
						praiseNode.setUhead(subObj.getString("photo"));
					}
					praiseNodes.add(praiseNode);
				}
			}else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return praiseNodes;
	}
	
	
	/**
	 * 解析爱好编号id
	 */
	public static List<InterestNode> parseInterestNodes(String buf)
	{
		// Null when the code is not "0" or the reply lacks errorCode; no else branch is needed,
		// because the variable is only assigned on success.
		List<InterestNode> interestNodes = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				// Created before "labels" is read, so a missing or non-array "labels" returns an
				// empty list, without even the extra trailing node.
				interestNodes = new ArrayList<InterestNode>();
				JSONArray array = jsonObj.getJSONArray("labels");
				// 末尾多加一个类型为"5"的空节点
				for (int i=0; i <= array.length(); i++)
				{
					// The loop bound is inclusive, so n labels give n+1 nodes. With three labels,
					// indexes 0 to 2 become type "0" nodes carrying label data, and index 3
					// becomes the extra node, which has only its type set.
					InterestNode node = new InterestNode();
					if (i<array.length()) 
					{
						JSONObject subObj = array.getJSONObject(i);
						if (subObj.has("id")) {
							node.setId(subObj.getInt("id"));
						}
						if (subObj.has("label")) {
							node.setLabel(subObj.getString("label"));
						}
						if (subObj.has("icon")) {
							node.setIcon(subObj.getString("icon"));
						}
						if (subObj.has("sicon")) {
							node.setSicon(subObj.getString("sicon"));
						}
						if (subObj.has("thum")) {
							node.setThum(subObj.getString("thum"));
						}
						node.setType("0");
						interestNodes.add(node);
					}
					else if (i == array.length()) {
						node.setType("5");
						interestNodes.add(node);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return interestNodes;
	}
	
	
	/**
	 * 解析得到爱好分类标签
	 */
	public static List<InterestNode> parseInterestNodesTwo(String buf)
	{
		// Unlike parseInterestNodes, no type is set and no extra node is appended, so the list
		// holds exactly one node per entry of "labels".
		List<InterestNode> interestNodes = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				interestNodes = new ArrayList<InterestNode>();
				JSONArray array = jsonObj.getJSONArray("labels");
				for (int i=0; i < array.length(); i++)
				{
					InterestNode node = new InterestNode();
					JSONObject subObj = array.getJSONObject(i);
					if (subObj.has("id")) {
						node.setId(subObj.getInt("id"));
					}
					if (subObj.has("label")) {
						node.setLabel(subObj.getString("label"));
					}
					if (subObj.has("icon")) {
						node.setIcon(subObj.getString("icon"));
					}
					if (subObj.has("thum")) {
						node.setThum(subObj.getString("thum"));
					}
					if (subObj.has("sicon")) {
						node.setSicon(subObj.getString("sicon"));
					}
					interestNodes.add(node);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return interestNodes;
	}
	
	
	/**
	 * 解析爱好结果
	 */
	public static boolean parseInterestSuccess(String buf) {
		// Uses the same test as parseReqSuccess: true only for an errorCode of "0", and false for
		// a missing key or unparsable text.
		boolean isSuccess = false;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if (jsonObj.has("errorCode")) {
				if ("0".equals(jsonObj.getString("errorCode"))) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	
	/**
	 * 解析启动页广告页
	 */
	public static StartAdverNode parseStartAdverNode(String buf){
		// Null unless errorCode is "0" and "advert" is present. If "advert" is not an object, the
		// node has already been created and is returned with no fields set.
		StartAdverNode node = null;
		JSONObject subObj;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				if (jsonObj.has("advert")) {
					node = new StartAdverNode();
					subObj = jsonObj.getJSONObject("advert");
					if (subObj != null) {
						if (subObj.has("action")) {
							node.setAction(subObj.getString("action"));
						}
						if (subObj.has("cdate")) {
							node.setCdate(subObj.getString("cdate"));
						}
						if (subObj.has("actionid")) {
							node.setActionid(subObj.getInt("actionid"));
						}
						if (subObj.has("image")) {
							node.setImage(subObj.getString("image"));
						}
						if (subObj.has("atype")) {
							node.setAtype(subObj.getInt("atype"));
						}
					}
				}
				parseInterestNodesTwo(buf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
	
	
	/**
	 * 解析得到材料清单
	 */
	public static List<CaiLiaoNode> parseCaiLiaoNodes(String buf){
		// Copies only material and quantity from each "tmaterials" entry, while the TmaterialNode
		// rows in parseThingNode also carry id, step and tid. The result is null when the code is
		// not "0".
		List<CaiLiaoNode> mNodes = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				mNodes = new ArrayList<CaiLiaoNode>();
				JSONArray array = jsonObj.getJSONArray("tmaterials");
				for (int i=0; i < array.length(); i++)
				{
					CaiLiaoNode mcailaioNode = new CaiLiaoNode();
					JSONObject subObj = array.getJSONObject(i);
					if (subObj.has("material")) {
						mcailaioNode.setMaterial(subObj.getString("material"));
					}
					if (subObj.has("quantity")) {
						mcailaioNode.setQuantity(subObj.getString("quantity"));
					}
					mNodes.add(mcailaioNode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mNodes;
	}
	
	
	/**
	 * 解析得到购物车列表
	 */
	public static List<ShopCarNode> parseShopCarListNodes(String buf)
	{
		// Created up front and never reassigned, so the caller always gets a list: it is empty for
		// a failed or non-"0" reply, never null.
		List<ShopCarNode> mNodes = new ArrayList<ShopCarNode>();
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				// Updated only on success and only when the key is present, so an older minimum
				// survives replies that omit it.
				if (jsonObj.has("minsale")) {
					minsale = jsonObj.getInt("minsale");
				}
				// If "shopcarts" is missing, the exception comes after minsale was updated, so the
				// stored minimum still changes while the list comes back empty.
				JSONArray array = jsonObj.getJSONArray("shopcarts");
				for (int i=0; i < array.length(); i++)
				{
					ShopCarNode mshopcarNode = new ShopCarNode();
					JSONObject subObj = array.getJSONObject(i);
					if (subObj.has("uid")) {
						mshopcarNode.setUid(subObj.getInt("uid"));
					}
					if (subObj.has("id")) {
						mshopcarNode.setId(subObj.getInt("id"));
					}
					if (subObj.has("number")) {
						mshopcarNode.setNumber(subObj.getInt("number"));
					}
					if (subObj.has("tid")) {
						mshopcarNode.setTid(subObj.getInt("tid"));
					}
					if (subObj.has("price")) {
						mshopcarNode.setPrice(subObj.getDouble("price"));
					}
					if (subObj.has("title")) {
						mshopcarNode.setTitle(subObj.getString("title"));
					}
					if (subObj.has("cdate")) {
						mshopcarNode.setCdate(subObj.getString("cdate"));
					}
					if (subObj.has("photo")) {
						mshopcarNode.setPhoto(subObj.getString("photo"));
					}
					if (subObj.has("material")) {
						mshopcarNode.setMaterial(subObj.getString("material"));
					}
					if (subObj.has("discount")) {
						mshopcarNode.setDiscount(subObj.getDouble("discount"));
					}
					mNodes.add(mshopcarNode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mNodes;
	}
	
	/**
	 * 获取购物车数量
	 */
	public static int parseGetShopCarNumber(String buf) {
		// 0 covers a parse failure, a code other than "0", and a success reply without "count",
		// whose getInt throws.
		int number = 0;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if (jsonObj.has("errorCode")) {
				if ("0".equals(jsonObj.getString("errorCode"))) {
					number = jsonObj.getInt("count");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}
	
	
	/**
	 * 解析得到默认地址
	 */
	public static AddressMorenNode parseDefaddressNode(String buf)
	{
		// On a "0" reply the node is created before "address" is checked, so a success without an
		// address returns an empty node rather than null. Null still means the request failed or
		// could not be parsed.
		AddressMorenNode addressode = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				addressode = new AddressMorenNode();
				if (jsonObj.has("address")) {
					JSONObject subObj = jsonObj.getJSONObject("address");
					if (subObj != null) {
						if (subObj.has("id")) {
							addressode.setId(subObj.getInt("id"));
						}
						if (subObj.has("address")) {
							addressode.setAddress(subObj.getString("address"));
						}
						if (subObj.has("area")) {
							addressode.setArea(subObj.getString("area"));
						}
						if (subObj.has("defaddr")) {
							addressode.setDefaddr(subObj.getString("defaddr"));
						}
						if (subObj.has("phone")) {
							addressode.setPhone(subObj.getString("phone"));
						}
						if (subObj.has("uid")) {
							addressode.setUid(subObj.getInt("uid"));
						}
						if (subObj.has("uname")) {
							addressode.setUname(subObj.getString("uname"));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressode;
	}
	
	/**
	 * 解析地址列表
	 */
	public static List<AddressMorenNode> parseAddressListNodes(String buf)
	{
		// Builds one AddressMorenNode per entry of "addresses", using the same keys as
		// parseDefaddressNode; the result is null when the code is not "0".
		List<AddressMorenNode> mNodes = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				mNodes = new ArrayList<AddressMorenNode>();
				JSONArray array = jsonObj.getJSONArray("addresses");
				for (int i=0; i < array.length(); i++)
				{
					AddressMorenNode addressode = new AddressMorenNode();
					JSONObject subObj = array.getJSONObject(i);
					if (subObj.has("id")) {
						addressode.setId(subObj.getInt("id"));
					}
					if (subObj.has("address")) {
						addressode.setAddress(subObj.getString("address"));
					}
					if (subObj.has("area")) {
						addressode.setArea(subObj.getString("area"));
					}
					if (subObj.has("defaddr")) {
						addressode.setDefaddr(subObj.getString("defaddr"));
					}
					if (subObj.has("phone")) {
						addressode.setPhone(subObj.getString("phone"));
					}
					if (subObj.has("uid")) {
						addressode.setUid(subObj.getInt("uid"));
					}
					if (subObj.has("uname")) {
						addressode.setUname(subObj.getString("uname"));
					}
					mNodes.add(addressode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mNodes;
	}
	
	
	/**
	 * 获取运费
	 */
	public static String parseGetAddressYunFei(String buf) {
		// The shipping fee stays text and defaults to "0", so a failed, unparsable or price-less
		// success reply reads the same as a zero fee.
		String otherprice = "0";
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if (jsonObj.has("errorCode")) {
				if ("0".equals(jsonObj.getString("errorCode"))) {
					otherprice = jsonObj.getString("price");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return otherprice;
	}
	
	
	/**
	 * 获取订单号
	 */
	public static String parseGetOrderNumber(String buf) {
		// Returns "" unless the reply succeeds and holds "orderno".
		String ordernumber = "";
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if (jsonObj.has("errorCode")) {
				if ("0".equals(jsonObj.getString("errorCode"))) {
					ordernumber = jsonObj.getString("orderno");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordernumber;
	}
	
	/**
	 * 获取历史订单列表
	 */
	public static List<OrderNode> parseMineOrderListNodes(String buf){
		// Each entry of "indents" becomes an OrderNode, and that entry's "things" array becomes
		// its list of ShopCarNode details.
		List<OrderNode> mNodes = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if ("0".equals(jsonObj.getString("errorCode"))) {
				mNodes = new ArrayList<OrderNode>();
				JSONArray array = jsonObj.getJSONArray("indents");
				for (int i=0; i< array.length(); i++){
					OrderNode subnode = new OrderNode();
					JSONObject subObj = array.getJSONObject(i);
					if (subObj.has("id")) {
						subnode.setId(subObj.getInt("id"));
					}
					if (subObj.has("uid")) {
						subnode.setUid(subObj.getInt("uid"));
					}
					if (subObj.has("cdate")) {
						subnode.setCdate(subObj.getString("cdate"));
					}
					if (subObj.has("wuliuno")) {
						subnode.setWuliuno(subObj.getString("wuliuno"));
					}
					if (subObj.has("orderno")) {
						subnode.setOrderno(subObj.getString("orderno"));
					}
					if (subObj.has("phone")) {
						subnode.setPhone(subObj.getString("phone"));
					}
					if (subObj.has("uname")) {
						subnode.setUname(subObj.getString("uname"));
					}
					if (subObj.has("area")) {
						subnode.setArea(subObj.getString("area"));
					}
					if (subObj.has("address")) {
						subnode.setAddress(subObj.getString("address"));
					}
					if (subObj.has("status")) {
						subnode.setStatus(subObj.getInt("status"));
					}
					if (subObj.has("express")) {
						subnode.setExpress(subObj.getString("express"));
					}
					if (subObj.has("amount")) {
						// amount is read as a double, while the other order header fields are read
						// as text or ints.
						subnode.setAmount(subObj.getDouble("amount"));
					}
					if (subObj.has("paydate")) {
						subnode.setPaydate(subObj.getString("paydate"));
					}
					if (subObj.has("deliverytime")) {
						subnode.setDeliverytime(subObj.getString("deliverytime"));
					}
					// A detail list is created for every order, so an order without "things" gets
					// an empty list rather than none.
					List<ShopCarNode> detailNodes = new ArrayList<ShopCarNode>();
					if (subObj.has("things")) {
						JSONArray subArray = subObj.getJSONArray("things");
						JSONObject subObjzi;
						for (int j = 0; j < subArray.length(); j ++) {
							ShopCarNode nodezi = new ShopCarNode();
							subObjzi = subArray.getJSONObject(j);
							if (subObjzi.has("id")) {
								nodezi.setId(subObjzi.getInt("id"));
							}
							if (subObjzi.has("id")) {
								nodezi.setId(subObjzi.getInt("id"));
							}
							if (subObjzi.has("title")) {
								nodezi.setTitle(subObjzi.getString("title"));
							}
							if (subObjzi.has("price")) {
								nodezi.setPrice(subObjzi.getDouble("price"));
							}
							if (subObjzi.has("tid")) {
								nodezi.setTid(subObjzi.getInt("tid"));
							}
							if (subObjzi.has("photo")) {
								nodezi.setPhoto(subObjzi.getString("photo"));
							}
							if (subObjzi.has("material")) {
								nodezi.setMaterial(subObjzi.getString("material"));
							}
							if (subObjzi.has("discount")) {
								nodezi.setDiscount(subObjzi.getDouble("discount"));
							}
							if (subObjzi.has("number")) {
								nodezi.setNumber(subObjzi.getInt("number"));
							}
							detailNodes.add(nodezi);
						}
					}
					subnode.setDetailNodes(detailNodes);
					mNodes.add(subnode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mNodes;
	}
	
	
	/**
	 * 获取物流信息
	 */
	public static ViewLogisticsNode parseWuLiuListNodes(String buf){
		// Created before parsing and returned as is, so callers always get a node; for unparsable
		// text every field stays at its default.
		ViewLogisticsNode node = new ViewLogisticsNode();
		try {
			JSONObject jsonObj = new JSONObject(buf);
			// This reply uses "errcode" rather than "errorCode", and nothing here checks it; the
			// value is stored as text for the caller to inspect.
			if (jsonObj.has("errcode")){
				node.setErrcode(jsonObj.getString("errcode"));
			}
			if (jsonObj.has("id")){
				node.setId(jsonObj.getString("id"));
			}
			if (jsonObj.has("name")){
				node.setName(jsonObj.getString("name"));
			}
			if (jsonObj.has("message")){
				node.setMessage(jsonObj.getString("message"));
			}
			if (jsonObj.has("status")){
				node.setStatus(jsonObj.getString("status"));
			}
			if (jsonObj.has("order")){
				node.setOrder(jsonObj.getString("order"));
			}
			List<ViewLogisticsNode> mNodes = new ArrayList<ViewLogisticsNode>();
			// A missing "data" throws after the header fields are set, so the node keeps them but
			// setmNodes is never called.
			JSONArray array = jsonObj.getJSONArray("data");
			for (int i = 0; i< array.length(); i++){
				// Each tracking entry becomes its own ViewLogisticsNode holding only time and
				// content, and the list is nested under the header node.
				ViewLogisticsNode nodezi = new  ViewLogisticsNode();
				JSONObject subObj = array.getJSONObject(i);
				if (subObj.has("time")) {
					nodezi.setTime(subObj.getString("time"));
				}
				if (subObj.has("content")) {
					nodezi.setContent(subObj.getString("content"));
				}
				mNodes.add(nodezi);
			}
			node.setmNodes(mNodes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
	
	
	/**
	 * 解析已下班时间段
	 */
	public static TimeAreaNode parseTimeAreaNode(String buf){
		// Null unless the code is "0" and "shutTime" is an object. Start and end are kept as the
		// server's text and are not parsed into times.
		TimeAreaNode node = null;
		try {
			JSONObject jsonObj = new JSONObject(buf);
			if (jsonObj != null 
					&& "0".equals(jsonObj.getString("errorCode")) 
					&& jsonObj.has("shutTime")) {
				JSONObject subjsonObj = jsonObj.getJSONObject("shutTime");
				if (subjsonObj != null) {
					node = new TimeAreaNode();
					if (subjsonObj.has("startdate")) {
						node.setStartdate(subjsonObj.getString("startdate"));
					}
					if (subjsonObj.has("enddate")) {
						node.setEnddate(subjsonObj.getString("enddate"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
}
