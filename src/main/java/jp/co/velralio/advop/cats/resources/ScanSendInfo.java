/*
 * Holds the resend settings nested in scan_sendinfo; its getter returns them as read.
 */
package jp.co.velralio.advop.cats.resources;

/**
 * scan_sendinfo
 */
public class ScanSendInfo {
	private Resend resend;

	public Resend getResend() {
		return resend;
	}
}
