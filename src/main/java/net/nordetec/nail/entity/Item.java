/*
 * Collects, in one bean, every kind of payload a server reply can carry: single objects, lists of
 * them, and counters. A caller should read only the fields its own request fills and expect null
 * in all the others. Only client, commodity, createTask, likeNum and orders have setters; every
 * other field can only be read.
 */
package net.nordetec.nail.entity;

import java.util.List;

/**
 * The "item" of a reply: each request fills the part it answers with.
 */
public class Item {
	private About about;
	private List<At> atList;
	private BidTask bidTask;
	private List<BidTask> bidTaskList;
	private Client client;
	private List<Client> clientList;
	private List<MyCollection> collectionList;
	private List<Comment> commentsList;
	private Commodity commodity;
	private List<Commodity> commodityList;
	/**
	 * Holds a task, under the same field name that Order uses for a bid order's task.
	 */
	private Task createTask;
	private Employee employee;
	private List<Employee> employeeList;
	/**
	 * These counters arrive as strings rather than numbers, so they must be parsed before any
	 * arithmetic and may be null.
	 */
	private String likeNum;
	private String mjmzNum;
	private String mjNum;
	private String sjNum;
	private List<Order> orderList;
	private Order orders;
	private String photoPath;
	private List<Task> taskList;
	/**
	 * The underscore stays in the name, so the getter is getTrade_no.
	 */
	private String trade_no;
	private List<VipType> vipTypeList;
	public About getAbout() {
		return about;
	}
	public List<At> getAtList() {
		return atList;
	}
	public BidTask getBidTask() {
		return bidTask;
	}
	public List<BidTask> getBidTaskList() {
		return bidTaskList;
	}
	public Client getClient() {
		return client;
	}
	/**
	 * This setter and the four like it let a caller put one object into an Item, for example to
	 * pass a single client or order along.
	 */
	public void setClient(Client client) {
		this.client = client;
	}
	public List<Client> getClientList() {
		return clientList;
	}
	public List<MyCollection> getCollectionList() {
		return collectionList;
	}
	public List<Comment> getCommentsList() {
		return commentsList;
	}
	public Commodity getCommodity() {
		return commodity;
	}
	public void setCommodity(Commodity commodity) {
		this.commodity = commodity;
	}
	public List<Commodity> getCommodityList() {
		return commodityList;
	}
	public Task getCreateTask() {
		return createTask;
	}
	public void setCreateTask(Task createTask) {
		this.createTask = createTask;
	}
	public Employee getEmployee() {
		return employee;
	}
	public List<Employee> getEmployeeList() {
		return employeeList;
	}
	public String getLikeNum() {
		return likeNum;
	}
	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}
	public String getMjmzNum() {
		return mjmzNum;
	}
	public String getMjNum() {
		return mjNum;
	}
	public String getSjNum() {
		return sjNum;
	}
	public List<Order> getOrderList() {
		return orderList;
	}
	public Order getOrders() {
		return orders;
	}
	public void setOrders(Order orders) {
		this.orders = orders;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public List<Task> getTaskList() {
		return taskList;
	}
	public String getTrade_no() {
		return trade_no;
	}
	public List<VipType> getVipTypeList() {
		return vipTypeList;
	}
}
