/*
 * Carries the answer to a suppression request: its id, mode and detail info, all boxed, so each
 * may be null.
 */
package jp.co.velralio.advop.cats.resources.command;

/**
 * 要因抑止に対する回答
 */
public class SuppressAns {
	private Integer id;
	private Integer mode;
	private Integer detail_info;

	public Integer getId() {
		return id;
	}

	public Integer getModeRaw() {
		return mode;
	}

	public Integer getDetailInfo() {
		return detail_info;
	}
}
