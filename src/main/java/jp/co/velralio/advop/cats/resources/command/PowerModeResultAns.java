/*
 * Carries the answer about a sleep-mode request's result: its id, save mode and result, all boxed,
 * so each may be null.
 */
package jp.co.velralio.advop.cats.resources.command;

/**
 * システムスリープモード ユーザ指示要求結果の回答
 */
public class PowerModeResultAns {
	private Integer id;
	private Integer save_mode;
	private Integer result;

	public Integer getId() {
		return id;
	}

	public Integer getSaveModeRaw() {
		return save_mode;
	}

	public Integer getResultRaw() {
		return result;
	}
}
