/*
 * Carries the machine serial from the machine_info answer; its getter returns it as read.
 */
package jp.co.velralio.advop.cats.resources;

/**
 * machine_info resource
 */
public class MachineInfo {
	private String machine_serial;

	public String getMachineSerial() {
		return machine_serial;
	}
}
