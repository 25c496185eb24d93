/*
 * Wraps the mail_sendinfo object of the mail send answer and hands it out unchanged.
 */
package jp.co.velralio.advop.cats.resources;

/**
 * mailparam/sendinfo の応答
 */
public class MailParam {
	private MailSendInfo mail_sendinfo;

	public MailSendInfo getMail_sendinfo() {
		return mail_sendinfo;
	}
}
