package com.priveren.myvetprogram.webrequest;

/**
 * The title and description a WebRequest shows in its result dialog.
 */
public class WebRequestMessage
{
	String title;
	String description;

	public WebRequestMessage(String title, String description)
	{
		this.title = title;
		this.description = description;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
