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
	private Task createTask;
	private Employee employee;
	private List<Employee> employeeList;
	private String likeNum;
	private String mjmzNum;
	private String mjNum;
	private String sjNum;
	private List<Order> orderList;
	private Order orders;
	private String photoPath;
	private List<Task> taskList;
	private String trade_no;
	private List<VipType> vipTypeList;
	public About getAbout() {
		return about;
	}
	public void setAbout(About about) {
		this.about = about;
	}
	public List<At> getAtList() {
		return atList;
	}
	public void setAtList(List<At> atList) {
		this.atList = atList;
	}
	public BidTask getBidTask() {
		return bidTask;
	}
	public void setBidTask(BidTask bidTask) {
		this.bidTask = bidTask;
	}
	public List<BidTask> getBidTaskList() {
		return bidTaskList;
	}
	public void setBidTaskList(List<BidTask> bidTaskList) {
		this.bidTaskList = bidTaskList;
	}
	public Client getClient() {
		return client;
	}
	public void setClient(Client client) {
		this.client = client;
	}
	public List<Client> getClientList() {
		return clientList;
	}
	public void setClientList(List<Client> clientList) {
		this.clientList = clientList;
	}
	public List<MyCollection> getCollectionList() {
		return collectionList;
	}
	public void setCollectionList(List<MyCollection> collectionList) {
		this.collectionList = collectionList;
	}
	public List<Comment> getCommentsList() {
		return commentsList;
	}
	public void setCommentsList(List<Comment> commentsList) {
		this.commentsList = commentsList;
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
	public void setCommodityList(List<Commodity> commodityList) {
		this.commodityList = commodityList;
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
	public void setEmployee(Employee employee) {
		this.employee = employee;
	}
	public List<Employee> getEmployeeList() {
		return employeeList;
	}
	public void setEmployeeList(List<Employee> employeeList) {
		this.employeeList = employeeList;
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
	public void setMjmzNum(String mjmzNum) {
		this.mjmzNum = mjmzNum;
	}
	public String getMjNum() {
		return mjNum;
	}
	public void setMjNum(String mjNum) {
		this.mjNum = mjNum;
	}
	public String getSjNum() {
		return sjNum;
	}
	public void setSjNum(String sjNum) {
		this.sjNum = sjNum;
	}
	public List<Order> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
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
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public List<Task> getTaskList() {
		return taskList;
	}
	public void setTaskList(List<Task> taskList) {
		this.taskList = taskList;
	}
	public String getTrade_no() {
		return trade_no;
	}
	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}
	public List<VipType> getVipTypeList() {
		return vipTypeList;
	}
	public void setVipTypeList(List<VipType> vipTypeList) {
		this.vipTypeList = vipTypeList;
	}
}
