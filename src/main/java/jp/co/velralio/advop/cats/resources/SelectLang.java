/*
 * Holds one selectable language as a GW code, read and written through its two accessors.
 */
package jp.co.velralio.advop.cats.resources;

/**
 * 選択可能な言語（GW言語コード）
 */
public class SelectLang {
	private int l;

	public int getL() {
		return l;
	}

	public void setL(int l) {
		this.l = l;
	}
}
