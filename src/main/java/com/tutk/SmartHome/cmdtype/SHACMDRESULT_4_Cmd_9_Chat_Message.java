/*
 * Chat message reply: a byte serial number plus the message length and raw message bytes.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_9_Chat_Message extends SHACMDRESULT {
	public static class ChatMessage {
		public int nMessageLen;
		public byte[] pMessage;
	}
	public byte _9_bySN;
	public ChatMessage _9_chat_message = new ChatMessage();
}
