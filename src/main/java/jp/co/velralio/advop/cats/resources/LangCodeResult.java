package jp.co.velralio.advop.cats.resources;

/**
 * set_langcode の結果。result 1:成功 0:失敗
 */
public class LangCodeResult {
	/**
	 * Primitive, so an answer without result reads as 0, a failure.
	 */
	private int result;

	public int getResult() {
		return result;
	}
}
