/*
 * Wraps the scan_sendinfo object of the scan send answer and hands it out unchanged.
 */
package jp.co.velralio.advop.cats.resources;

/**
 * scanparam/sendinfo の応答
 */
public class ScanParam {
	private ScanSendInfo scan_sendinfo;

	public ScanSendInfo getScan_sendinfo() {
		return scan_sendinfo;
	}
}
