/*
 * Equality is defined by the full toString text, so two items are equal exactly when all five
 * fields print the same. hashCode uses the same text, which keeps it consistent with equals.
 */
package com.tortaren.bean;

/**
 * 首页某天的一条提醒事项。字段都相同的两条算同一条（见 Utils.removeDuplicate）。
 */
public class RemindContentItem {

	private String info;
	private String start_time;
	private String title;
	private String msg_id;
	private String linux_time;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public void setLinux_time(String linux_time) {
		this.linux_time = linux_time;
	}

	@Override
	public String toString() {
		return "RemindContentItem [info=" + info + ", start_time=" + start_time + ", title=" + title + ", msg_id="
				+ msg_id + ", linux_time=" + linux_time + "]";
	}

	@Override
	public boolean equals(Object o) {
		// Comparing the rendered strings also covers msg_id and linux_time, which have no getters.
		return o instanceof RemindContentItem && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
