/*
 * Carries the answer to an application-offline request: its id, mode, application kind and answer,
 * all boxed, so any of them may be null.
 */
package jp.co.velralio.advop.cats.resources.command;

/**
 * 各AP打ち切りに対する回答
 */
public class AppliOfflineAns {
	private Integer id;
	private Integer mode;
	private Integer appli_kind;
	private Integer ans;

	public Integer getId() {
		return id;
	}

	public Integer getModeRaw() {
		return mode;
	}

	public Integer getAppliKindRaw() {
		return appli_kind;
	}

	public Integer getAnsRaw() {
		return ans;
	}
}
