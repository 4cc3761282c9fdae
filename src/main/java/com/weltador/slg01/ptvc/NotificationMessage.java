/*
 * Serializable value passed in an Intent extra from CJniToolkit to NotificationService: the ID
 * groups messages for removal, the time is an absolute due time in epoch milliseconds, and 0 marks
 * a removal request.
 */
package com.weltador.slg01.ptvc;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
	private static final long serialVersionUID = 1L;  

	private String m_Msg = "";
	private String m_Title = "";
	private int m_SpecialID=0;
	private long m_Time=0;
	
	public NotificationMessage(){
		
	}
	
	public NotificationMessage( int specialID,String title,String msg,long time){
		m_Msg = msg;
		m_Title = title;
		m_SpecialID=specialID;
		m_Time=time;
	}
	
	public String getMsg(){
		return m_Msg;
	}
	
	public int getSpecialID(){
		return m_SpecialID;
	}
	
	public long getTime(){
		return m_Time;
	}
	
	public String getTitle(){
		return m_Title;
	}
}
