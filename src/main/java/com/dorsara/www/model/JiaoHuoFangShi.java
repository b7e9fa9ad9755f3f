/*
 * Plain data holder for four string fields with getters and setters. The three-argument
 * constructor sets every field except wid through the setters, leaving wid null until setWid is
 * called. The no-argument constructor leaves all four null.
 */
package com.dorsara.www.model;

public class JiaoHuoFangShi {
	private String wid, jiaohuofangshi, jiaohuodizhi, jiaohuochengshi;

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public JiaoHuoFangShi(String jiaohuofangshi, String jiaohuodizhi,
			String jiaohuochengshi) {
		super();
		setJiaohuochengshi(jiaohuochengshi);
		setJiaohuodizhi(jiaohuodizhi);
		setJiaohuofangshi(jiaohuofangshi);
	}

	public JiaoHuoFangShi() {
		super();
	}

	public String getJiaohuofangshi() {
		return jiaohuofangshi;
	}

	public void setJiaohuofangshi(String jiaohuofangshi) {
		this.jiaohuofangshi = jiaohuofangshi;
	}

	public String getJiaohuodizhi() {
		return jiaohuodizhi;
	}

	public void setJiaohuodizhi(String jiaohuodizhi) {
		this.jiaohuodizhi = jiaohuodizhi;
	}

	public String getJiaohuochengshi() {
		return jiaohuochengshi;
	}

	public void setJiaohuochengshi(String jiaohuochengshi) {
		this.jiaohuochengshi = jiaohuochengshi;
	}

}
