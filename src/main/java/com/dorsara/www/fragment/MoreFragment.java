/*
 * Builds the "more" menu screen, a set of clickable rows that each open another activity. onResume
 * reads the saved user and sets which rows are visible. When isNeedLogin() is true, the product,
 * customer, member-review and safety rows are hidden. Otherwise an IsHshj of "1" shows the
 * customer, product and member-review rows, and an IsMain of "0" then hides safety, member review
 * and product again, so the IsMain check wins. onResume also caches ismain and uid, which onClick
 * reads for the sub-account row. onClick sends the user to the login screen instead of the target
 * whenever login is needed, and onActivityResult reopens the matching screen when result code 2
 * comes back.
 */
package com.dorsara.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsara.www.R;
import com.dorsara.www.activity.AboutActivity;
import com.dorsara.www.activity.AccountInfoActivity;
import com.dorsara.www.activity.AddZiZhangHaoActivity;
import com.dorsara.www.activity.GetWebCodeActivity;
import com.dorsara.www.activity.JiaoHuoDiZhiActivity;
import com.dorsara.www.activity.KeHuManagerActivity;
import com.dorsara.www.activity.LoginActivity;
import com.dorsara.www.activity.MemberShenHeActivity;
import com.dorsara.www.activity.ProductManagerActivity;
import com.dorsara.www.activity.RegisterActivity;
import com.dorsara.www.activity.SafeActivity;
import com.dorsara.www.activity.ZiZhangHaoActivity;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.model.User;
import com.dorsara.www.tools.WieghtUtils;

public class MoreFragment extends BaseFramgent implements View.OnClickListener
{
	/**
	 * Bundle keys and values put into the intents this fragment starts. KEY_FLAG carries
	 * FLAG_RESGIST or RegisterActivity.FLAG_UPDATE, FLAG carries FLAG_MAIN or FLAG_NOTMAIN, and
	 * UID carries the cached user id.
	 */
	public static final String KEY_FLAG = "keyflag";
	public static final String FLAG_RESGIST = "registe";
	public static final String TAKENCODE = "ishshj";
	public static final String UID = "uid";
	public static final String FLAG = "flag";
	public static final String FLAG_MAIN = "mainflag";
	public static final String FLAG_NOTMAIN = "notmainflag";
	private BaseFramgent fragment = null;
	/**
	 * Holds the fragment arguments taken in onCreate. onActivityResult reuses it for the
	 * profile-edit case and creates one when no arguments were set.
	 */
	private Bundle bundle;
	private LinearLayout ll_erweima, ll_jiaohuodizhi, ll_duanxinyanzhengma, ll_ziliaoxiugai, ll_zhanghaoguanli, ll_safemanager, ll_chanpinweihu, ll_kehuguanli, ll_huiyuanshenhe, ll_jiaruzhuanqu,
			ll_dingdanshenpi, ll_xiaoshoutongji, ll_daozhangqueren, ll_zizhanghaoguanli,ll_about;
	private View view;
	/**
	 * Copied from the saved user in onResume. onClick later reads ismain and uid, so they stay
	 * null until onResume has seen a logged-in user.
	 */
	private String ishshj, ismain, uid, ishshjmember;

	/**
	 * Request codes for startActivityForResult; onActivityResult maps each one back to the screen
	 * to reopen. ACCODE_ZHANGHAOGUANLI is shared by the sub-account and safety rows, so a result
	 * for either reopens ZiZhangHaoActivity.
	 */
	public static final int ACCODE_KEHUMANAGE = 1;
	public static final int ACCODE_JIAOHUO = 2;
	public static final int ACCODE_YANZHENMA = 3;
	public static final int ACCODE_ZILIAOXIUGAI = 4;
	public static final int ACCODE_ZHANGHAOGUANLI = 5;
	public static final int ACCODE_ZHANGHAOXINXI = 6;
	public static final int ACCODE_CHANPINWEIHU = 7;
	public static final int ACCODE_HUIYUANSHENHE = 8;
	public static final int ACCODE_JIARUZHUANQU = 9;
	private WieghtUtils wu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments() returns null when the fragment was created without arguments;
		// onActivityResult handles that case.
		bundle = getArguments();
		wu = WieghtUtils.getInstanceWieght(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The view is inflated with a null parent. init must find every row here, because
		// onResume, which runs after this, changes their visibility.
		view = inflater.inflate(R.layout.fragment_more, null);
		init(view);
		return view;
	}

	@Override
	public void onResume()
	{
		// Visibility is recomputed on every resume, so rows follow a login or logout that happened
		// in another screen.
		if (isNeedLogin())
		{
			ll_chanpinweihu.setVisibility(View.GONE);
			ll_kehuguanli.setVisibility(View.GONE);
			ll_huiyuanshenhe.setVisibility(View.GONE);
			ll_safemanager.setVisibility(View.GONE);
		} else
		{
			ll_safemanager.setVisibility(View.VISIBLE);
			// The user is read from shared storage under "info_user". If it holds no user, the
			// rows keep their current visibility and the cached flags keep their old values.
			permanentSavedObject = (PermanentSavedObject) spu
					.getInfo("info_user");
			User user = permanentSavedObject.getUser();
			if (user != null)
			{
				ishshj = user.getIsHshj();
				ismain = user.getIsMain();
				ishshjmember = user.getIsHshjMember();
				uid = user.getUid();
				// Example: IsHshj "1" with IsMain "0" shows all three rows here, then the next
				// block hides member review and product, so only customer management stays
				// visible.
				if (ishshj.equals("1"))
				{
					ll_kehuguanli.setVisibility(View.VISIBLE);
					ll_chanpinweihu.setVisibility(View.VISIBLE);
					ll_huiyuanshenhe.setVisibility(View.VISIBLE);
				}
				if (ismain.equals("0"))
				{
					ll_safemanager.setVisibility(View.GONE);
					ll_huiyuanshenhe.setVisibility(View.GONE);
					ll_chanpinweihu.setVisibility(View.GONE);
				}
			}
		}

		super.onResume();
	}

	/**
	 * 
	 * @功能：初始化
	 * @方法名：init
	 * @param v
	 */
	private void init(View v)
	{
		// The title view belongs to the hosting activity, not this fragment's layout, so it is
		// looked up through getActivity() and reset each time the view is created.
		tv_title = (TextView) getActivity().findViewById(R.id.titleaname);
		tv_title.setText(getResources().getString(R.string.gengduo));

		ll_erweima = (LinearLayout) v.findViewById(R.id.qcode);
		ll_jiaohuodizhi = (LinearLayout) v.findViewById(R.id.jiaohuodizhi);
		ll_duanxinyanzhengma = (LinearLayout) v
				.findViewById(R.id.jiaoyiduanxinyanzhengma);
		ll_ziliaoxiugai = (LinearLayout) v.findViewById(R.id.ziliaoxiugai);
		ll_zizhanghaoguanli = (LinearLayout) v
				.findViewById(R.id.zizhanghaoguanli);
		ll_zhanghaoguanli = (LinearLayout) v.findViewById(R.id.zhanghaoguanli);
		ll_safemanager = (LinearLayout) v.findViewById(R.id.safemanager);

		ll_chanpinweihu = (LinearLayout) v.findViewById(R.id.chanpinweihu);
		ll_kehuguanli = (LinearLayout) v.findViewById(R.id.kehuguanli);
		ll_huiyuanshenhe = (LinearLayout) v.findViewById(R.id.huiyuanshenhe);
		ll_jiaruzhuanqu = (LinearLayout) v.findViewById(R.id.jiaruzhuanqu);
		ll_dingdanshenpi = (LinearLayout) v.findViewById(R.id.dingdanshenpi);
		ll_xiaoshoutongji = (LinearLayout) v.findViewById(R.id.xiaoshoutongji);
		ll_daozhangqueren = (LinearLayout) v.findViewById(R.id.daokuanqueren);
		ll_about=(LinearLayout)v.findViewById(R.id.about);

		// Every row shares this fragment as its listener; onClick tells the rows apart by view id.
		ll_erweima.setOnClickListener(this);
		ll_jiaohuodizhi.setOnClickListener(this);
		ll_duanxinyanzhengma.setOnClickListener(this);
		ll_ziliaoxiugai.setOnClickListener(this);
		ll_zizhanghaoguanli.setOnClickListener(this);
		ll_safemanager.setOnClickListener(this);

		ll_chanpinweihu.setOnClickListener(this);
		ll_kehuguanli.setOnClickListener(this);
		ll_huiyuanshenhe.setOnClickListener(this);
		ll_jiaruzhuanqu.setOnClickListener(this);
		ll_dingdanshenpi.setOnClickListener(this);
		ll_xiaoshoutongji.setOnClickListener(this);
		ll_daozhangqueren.setOnClickListener(this);
		ll_zhanghaoguanli.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v)
	{

		Intent intent = new Intent();
		// This local bundle hides the bundle field, so extras built here never touch the stored
		// arguments.
		Bundle bundle = new Bundle();

		if (v.getId() == ll_erweima.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);
			} else
			{
				bundle.putString(KEY_FLAG, FLAG_RESGIST);
			}
			startActivity(intent);
		} else if (v.getId() == ll_jiaohuodizhi.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);
			} else
			{
				intent.setClass(getActivity(), JiaoHuoDiZhiActivity.class);
			}
			// The login screen is also started with this request code. If login returns result
			// code 2, onActivityResult opens the address screen, so the user lands on the row they
			// tapped.
			startActivityForResult(intent, ACCODE_JIAOHUO);

		} else if (v.getId() == ll_duanxinyanzhengma.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);
			} else
			{
				intent.setClass(getActivity(), GetWebCodeActivity.class);
			}
			startActivityForResult(intent, ACCODE_YANZHENMA);
		} else if (v.getId() == ll_ziliaoxiugai.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);
			} else
			{
				// RegisterActivity opens in update mode because KEY_FLAG is set to
				// RegisterActivity.FLAG_UPDATE.
				bundle.putString(KEY_FLAG, RegisterActivity.FLAG_UPDATE);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), RegisterActivity.class);
				intent.putExtras(bundle);
			}
			startActivityForResult(intent, ACCODE_ZILIAOXIUGAI);
		} else if (v.getId() == ll_zizhanghaoguanli.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);
			} else
			{
				// Main accounts (IsMain "1") get the sub-account list with FLAG_MAIN. Any other
				// value goes straight to adding a sub-account, passing the cached uid and
				// FLAG_NOTMAIN.
				if (ismain.equals("1"))
				{
					bundle.putString(FLAG, FLAG_MAIN);
					intent.putExtras(bundle);
					intent.setClass(getActivity(), ZiZhangHaoActivity.class);
				} else
				{
					bundle.putString(UID, uid);
					bundle.putString(FLAG, FLAG_NOTMAIN);
					intent.putExtras(bundle);
					intent.setClass(getActivity(), AddZiZhangHaoActivity.class);
				}
			}

			startActivityForResult(intent, ACCODE_ZHANGHAOGUANLI);
		} else if (v.getId() == ll_safemanager.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);
			} else
			{
				intent.setClass(getActivity(), SafeActivity.class);

			}
			// Safety shares the sub-account request code, so result code 2 from either screen
			// reopens ZiZhangHaoActivity.
			startActivityForResult(intent, ACCODE_ZHANGHAOGUANLI);
		} else if (v.getId() == ll_chanpinweihu.getId())
		{
			// For the product, customer and member-review rows, the login screen starts without a
			// request code, so returning from login does not reopen the row. Only the logged-in
			// path is tracked by a request code.
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else
			{
				intent.setClass(getActivity(), ProductManagerActivity.class);
				startActivityForResult(intent, ACCODE_CHANPINWEIHU);
			}

		} else if (v.getId() == ll_kehuguanli.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else
			{
				intent.setClass(getActivity(), KeHuManagerActivity.class);
				startActivityForResult(intent, ACCODE_KEHUMANAGE);
			}

		} else if (v.getId() == ll_huiyuanshenhe.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);

				startActivity(intent);
			} else
			{
				intent.setClass(getActivity(), MemberShenHeActivity.class);
				startActivityForResult(intent, ACCODE_HUIYUANSHENHE);
			}

		} else if (v.getId() == ll_jiaruzhuanqu.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);

			}
		} else if (v.getId() == ll_dingdanshenpi.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);

			}
			startActivity(intent);
		} else if (v.getId() == ll_xiaoshoutongji.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);

			}
			startActivity(intent);
		} else if (v.getId() == ll_daozhangqueren.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);
			} else
			{
				intent.setClass(getActivity(), LoginActivity.class);
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}
		else if(v.getId()==ll_about.getId())
		{
			// About is the one row here that opens its target without a login check.
			intent.setClass(getActivity(), AboutActivity.class);
			startActivity(intent);
		}else if (v.getId() == ll_zhanghaoguanli.getId())
		{
			if (isNeedLogin())
			{
				intent.setClass(getActivity(), LoginActivity.class);

			} else
			{
				intent.setClass(getActivity(), AccountInfoActivity.class);
			}
			// Both the login screen and AccountInfoActivity share ACCODE_ZHANGHAOXINXI, so result
			// code 2 from either one leads to AccountInfoActivity.
			startActivityForResult(intent, ACCODE_ZHANGHAOXINXI);
		}
		if (fragment != null)
		{
			setFragment(fragment, R.id.main_content, false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		// Only result code 2 triggers a reopen; any other result code does nothing. Example: the
		// address row starts login with ACCODE_JIAOHUO, login finishes with 2, and
		// JiaoHuoDiZhiActivity is started with a fresh intent.
		if (resultCode == 2)
		{
			if (requestCode == ACCODE_ZHANGHAOXINXI)
			{
				intent.setClass(getActivity(), AccountInfoActivity.class);
			} else if (requestCode == ACCODE_KEHUMANAGE)
			{
				intent.setClass(getActivity(), KeHuManagerActivity.class);
			} else if (requestCode == ACCODE_CHANPINWEIHU)
			{
				intent.setClass(getActivity(), ProductManagerActivity.class);
			} else if (requestCode == ACCODE_HUIYUANSHENHE)
			{
				intent.setClass(getActivity(), MemberShenHeActivity.class);
			} else if (requestCode == ACCODE_JIAOHUO)
			{
				intent.setClass(getActivity(), JiaoHuoDiZhiActivity.class);
			} else if (requestCode == ACCODE_YANZHENMA)
			{
				intent.setClass(getActivity(), GetWebCodeActivity.class);
			} else if (requestCode == ACCODE_ZHANGHAOGUANLI)
			{
				intent.setClass(getActivity(), ZiZhangHaoActivity.class);

			} else if (requestCode == ACCODE_ZILIAOXIUGAI)
			{
				// The arguments bundle can be absent, so one is created. The update flag is then
				// written into that stored bundle itself, not into a copy.
				if(bundle==null)
				{
					Log.e("ss", "sss");
					
					bundle=new Bundle();
				}
				bundle.putString(KEY_FLAG, RegisterActivity.FLAG_UPDATE);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), RegisterActivity.class);
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}
	}

	@Override
	public void onPause()
	{

		super.onPause();
	}

	@Override
	public void onDestroyView()
	{

		super.onDestroyView();
	}

}
