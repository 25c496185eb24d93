/*
 * Holds a resend count and a resend flag; the count is only read and the flag only written.
 */
package jp.co.velralio.advop.cats.resources;

/**
 * 再送設定。resend_num は再送回数、resend は再送フラグ
 */
public class Resend {
	private int resend_num;
	private int resend;

	public int getResend_num() {
		return resend_num;
	}

	public void setResend(int resend) {
		this.resend = resend;
	}
}
