/*
 * Carries the answer to a sleep-mode user request: its id, save mode and answer, boxed, so each
 * may be null.
 */
package jp.co.velralio.advop.cats.resources.command;

/**
 * システムスリープモード ユーザ指示要求の回答
 */
public class PowerModeAns {
	private Integer id;
	private Integer save_mode;
	private Integer ans;

	public Integer getId() {
		return id;
	}

	public Integer getSaveModeRaw() {
		return save_mode;
	}

	public Integer getAnsRaw() {
		return ans;
	}
}
