/*
 * Carries the answer to an intermediate shift: its id, stop unit and result, all boxed, so each
 * may be null.
 */
package jp.co.velralio.advop.cats.resources.command;

/**
 * 中間シフトに対する回答
 */
public class IntShiftAns {
	private Integer id;
	private Integer stop_unit;
	private Integer result;

	public Integer getId() {
		return id;
	}

	public Integer getStopUnitRaw() {
		return stop_unit;
	}

	public Integer getResultRaw() {
		return result;
	}
}
