/*
 * Binds a list of chat-SDK EMMessage notices into list rows, each showing a sender avatar and
 * name, a summary line, a badge and an action button. getView fills a ViewHolder-backed row from
 * the message's string attributes and then calls setNoticeMessageType, which rewrites the summary
 * and sets the button's label, background and visibility from the "type" attribute. The button's
 * click handler branches on the same type: it opens a group chat, accepts a join request through
 * AgreeUserInGroupTask, or resolves a chat account with ObtainHXUserNameTask and opens a
 * one-to-one chat. The context is cast to Activity in several places, so the adapter must be built
 * with an Activity.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.squareup.picasso.Picasso;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.cn.activitys.TAUserCenterActivity;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.AgreeUserInGroupTask;
import com.obdelia.com.task.ObtainHXUserNameTask;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NoticeHXAdapter extends BaseAdapter{
	
	/**
	 * Backing rows; the constructor starts it empty and setMessageList replaces the reference.
	 */
	List<EMMessage> messagelist;
	private Context context;
	LayoutInflater inflater=null;
	private String username;
	/**
	 * Assigned inside the agree callback to the group conversation that receives the local join
	 * notice; it is shared by all rows, so it holds whichever group was agreed to last.
	 */
	private EMConversation conversation;
	/**
	 * Caches the row's child views on the inflated view's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	public static class ViewHolder{
		public TextView username;
		public CircleImageView userlogo;
		public TextView sms;
		public ImageView characteristicsIcon;
		public TextView chatBtn;
		public View line ;
		private ImageView iv_userBookStatus_icon;

	}


	/**
	 * Converts dp to pixels with the current display metrics and truncates by the int cast; at
	 * density 2.0, 10dp becomes 20px and 7.3 would become 7.
	 */
	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}

	public NoticeHXAdapter(Context context, String username) {
		this.context = context;
		this.username = username;
		messagelist=new ArrayList<EMMessage>();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return messagelist == null ? 0 : messagelist.size();
	}

	@Override
	public EMMessage getItem(int position) {
		// A position at or past the end yields null instead of throwing.
		return messagelist != null && position < messagelist.size() ? messagelist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is reordered or replaced.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EMMessage message = messagelist.get(position);
		final ViewHolder holder;
		
		// Inflates and caches child views only for a fresh row; a recycled row reuses its holder,
		// so every bind below must reset each view it touches or stale content from an earlier
		// message stays visible.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = View.inflate(context,R.layout.item_list_notice, null);
			holder.username=(TextView) convertView.findViewById(R.id.username);
			holder.userlogo=(CircleImageView) convertView.findViewById(R.id.userlogo);
			holder.sms=(TextView) convertView.findViewById(R.id.sms);
			holder.characteristicsIcon=(ImageView) convertView.findViewById(R.id.characteristics_icon);
			holder.chatBtn=(TextView) convertView.findViewById(R.id.gochatbtn);
			holder.line =  convertView.findViewById(R.id.line);
			holder.iv_userBookStatus_icon = (ImageView) convertView.findViewById(R.id.iv_userBookStatus_icon);
			convertView.setTag(holder);
		}else{
			 holder=(ViewHolder) convertView.getTag();
		}
		// Every attribute is read with a null default, so a missing key yields null rather than an
		// exception from the SDK.
		final  String fromNickname=message.getStringAttribute("fromNickname", null);
		final  String fromUser=message.getStringAttribute("fromUser", null);
		final  String toNickname=message.getStringAttribute("toNickname", null);
		final  String toUser=message.getStringAttribute("toUser", null);
		final  String nickname=message.getStringAttribute("nickname", null);
		final  String groupname=message.getStringAttribute("groupname", null);
		final  String groupid=message.getStringAttribute("groupid", null);
		final  String logo=message.getStringAttribute("logo", null);
		final  String type=message.getStringAttribute("type", null);
		// The sender nickname is a first guess; the status branch below may shorten it, and
		// setNoticeMessageType replaces it for types 16 and 18.
		holder.username.setText(fromNickname);
		// A non-empty group id marks a group notice: join requests (type 15) show the requester's
		// avatar plus a bookshelf-status badge, while other group notices show the group logo.
		if(!TextUtils.isEmpty(groupid)){
			if(type.equals("15")){
				String userBookStatus =message.getStringAttribute("userBookStatus", null);
				if(!TextUtils.isEmpty( message.getStringAttribute("fromUserlogo", null))){
					Picasso.with(context).load(message.getStringAttribute("fromUserlogo", null)).placeholder(R.drawable.usercentericon_nan).into(holder.userlogo);
				}else{
					Picasso.with(context).load(R.drawable.usercentericon_nan).into(holder.userlogo);
				}
				// Status "1" to "8" picks a drawable, and empty or unknown values clear the badge
				// with resource 0. For "5" to "8" the nickname is cut with getLimitSubstring to
				// 20, so a long name for status 6 is shortened while the same name for status 2 is
				// shown in full.
				if (holder.iv_userBookStatus_icon != null) {
					
					if (TextUtils.isEmpty(userBookStatus)) {
						holder.iv_userBookStatus_icon.setImageResource(0);
						holder.username.setText(fromNickname);
					} else if (userBookStatus.equals("1")) {//书架
						holder.iv_userBookStatus_icon.setImageResource(R.drawable.group_book_shoucang_icon);
						holder.username.setText(fromNickname);
					} else if (userBookStatus.equals("2")) {
						holder.iv_userBookStatus_icon.setImageResource(R.drawable.order_icon_one);
						holder.username.setText(fromNickname);
					} else if (userBookStatus.equals("3")) {
						holder.iv_userBookStatus_icon.setImageResource(R.drawable.order_icon_two);
						holder.username.setText(fromNickname);
					} else if (userBookStatus.equals("4")) {
						holder.iv_userBookStatus_icon.setImageResource(R.drawable.order_icon_three);
						holder.username.setText(fromNickname );
					} else if (userBookStatus.equals("5")) {
						holder.iv_userBookStatus_icon.setImageResource(R.drawable.order_icon_four);
						holder.username.setText(CommonUtils.getLimitSubstring(fromNickname,20));
					} else if (userBookStatus.equals("6")) {
						holder.iv_userBookStatus_icon.setImageResource(R.drawable.order_icon_five);
						holder.username.setText(CommonUtils.getLimitSubstring(fromNickname,20));
					} else if (userBookStatus.equals("7")) {
						holder.iv_userBookStatus_icon.setImageResource(R.drawable.order_icon_six);
						holder.username.setText(CommonUtils.getLimitSubstring(fromNickname,20));
					} else if (userBookStatus.equals("8")) {
						holder.iv_userBookStatus_icon.setImageResource(R.drawable.order_icon_seven);
						holder.username.setText(CommonUtils.getLimitSubstring(fromNickname,20));
					} else {
						holder.iv_userBookStatus_icon.setImageResource(0);
						holder.username.setText( fromNickname);
					}
				}
			}else{
				// Cleared so that a row recycled from a type-15 notice does not keep the previous
				// badge.
				holder.iv_userBookStatus_icon.setImageResource(0);
				if(!TextUtils.isEmpty(logo)){
					Picasso.with(context).load(logo).placeholder(R.drawable.group_default_icon).into(holder.userlogo);
				}else{
					Picasso.with(context).load(R.drawable.group_default_icon).into(holder.userlogo);
				}
			}
		}else{
			// Direct (non-group) notices always show the sender's avatar, falling back to the
			// default user icon while loading or when no URL is present.
			if(!TextUtils.isEmpty( message.getStringAttribute("fromUserlogo", null))){
				Picasso.with(context).load(message.getStringAttribute("fromUserlogo", null)).placeholder(R.drawable.usercentericon_nan).into(holder.userlogo);
			}else{
				Picasso.with(context).load(R.drawable.usercentericon_nan).into(holder.userlogo);
			}
		}
		
		// The cast assumes a text body. This raw text stays visible only for types that
		// setNoticeMessageType does not rewrite, i.e. its final else branch.
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		
		holder.sms.setText(txtBody.getMessage());
		//设置消息类型
		setNoticeMessageType( message,    holder,                               fromUser,    toNickname,                     groupname,                 groupid,                   type);
		
		// The "v" attribute is handed to setCharacteristics together with three drawables, which
		// picks the icon shown in characteristicsIcon.
		final  String v=message.getStringAttribute("v", null);
		//设置特征图标
		CommonUtils.setCharacteristics(holder.characteristicsIcon, v, R.drawable.official_mark, R.drawable.author_mark,R.drawable.transparent);
		
		// 头像点击
		holder.userlogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
					ViewUtils.toastOnUI((Activity)context, context.getResources().getString(R.string.network_err),Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(context, TAUserCenterActivity.class);
					intent.putExtra("toUserid", message.getStringAttribute("fromUser",null));
					intent.putExtra("toUsername",fromNickname);
					context.startActivity(intent);
				}
			}
		});
		
		// Also recreated per bind, and it reads the final type captured above. The group, name,
		// logo and sender values are re-read from the message here, shadowing the outer locals of
		// the same names.
		holder.chatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String groupid=message.getStringAttribute("groupid", null);
				String groupname=message.getStringAttribute("groupname", null);
				String logo=message.getStringAttribute("logo", null);
				String fromUser=message.getStringAttribute("fromUser", null);
				//16 为群主点击同意跳转群聊
				if(type.equals("16")){
					// Opens the group chat with the current user as sender, reusing the notice's
					// "toNickname" and "toUserlogo" as that sender's display name and logo; with
					// no group id nothing happens.
					if (!TextUtils.isEmpty(groupid)) {
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", groupid);
						
						intent.putExtra("msgType", "0");
						intent.putExtra("fromUser", BookApp.getCurrentUser().getUid());
						intent.putExtra("fromNickname", message.getStringAttribute("toNickname",null));
						intent.putExtra("fromUserlogo", message.getStringAttribute("toUserlogo",null));
						intent.putExtra("toUser",groupid);
						intent.putExtra("toNickname",groupname);
						intent.putExtra("toUserlogo",logo);
						intent.putExtra("isfromNotify",false);
						context.startActivity(intent);
					}
				}else if(
						type.equals("17")||
						type.equals("18")||
						type.equals("19")||
						type.equals("20")||
						type.equals("21")||
						type.equals("22")||
						type.equals("23")
						){
					
				}else if(type.equals("15")){
					// The request is sent only while the button text equals this literal, so
					// R.string.group_agree must resolve to the same text. After agreement
					// setNoticeMessageType shows the already-agreed label instead, which stops a
					// second request.
					if(holder.chatBtn.getText().toString().equals("同意")){
						new AgreeUserInGroupTask((Activity)context, BookApp.getCurrentUser().getUid(),BookApp.getCurrentUser().getToken(),
							message.getStringAttribute("fromUser", null), groupid,null,holder.chatBtn,new DataCallBack<String>() {
							@Override
							public void callBack(String result) {
								// Marks the request as agreed and stores it through
								// updateMessageBody, so the next bind of this row takes the
								// already-agreed branch in setNoticeMessageType.
								message.setAttribute("agree", "1");
								EMChatManager.getInstance().updateMessageBody(message);
								//添加入群成功消息到当前用户会话
								String jionname=nickname+"加入了群";
								if(!TextUtils.isEmpty(jionname)){
									
									// Builds a text notice in the group's conversation announcing
									// the joined member, tagged msgType "0" and contentType "9",
									// and adds it to that local conversation with addMessage.
									conversation = EMChatManager.getInstance().getConversationByType(groupid, EMConversation.EMConversationType.GroupChat);
									//消息实体
									
									final EMMessage myMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
									// The from-fields are filled from the current user, preferring
									// the nickname and falling back to the username.
									setExtAttribute(myMessage,TextUtils.isEmpty(BookApp.getCurrentUser().getNickname())?
											BookApp.getCurrentUser().getUsername():BookApp.getCurrentUser().getNickname(),BookApp.getCurrentUser().getUid(),BookApp.getCurrentUser().getLogo(),
											groupname, groupid,logo,"0", "9");	
									myMessage.setAttribute("is_hongbao",false);
									myMessage.setAttribute("group_jionname", nickname);
									myMessage.setAttribute("group_jionuserid", fromUser);
									myMessage.setAttribute("group_jionfromUser", BookApp.getCurrentUser().getUid());
									myMessage.setAttribute("group_jionfromname",TextUtils.isEmpty(BookApp.getCurrentUser().getNickname())?
											BookApp.getCurrentUser().getUsername():BookApp.getCurrentUser().getNickname());
									myMessage.setChatType(EMMessage.ChatType.GroupChat);
									TextMessageBody txtBody = new TextMessageBody(jionname);
									myMessage.addBody(txtBody);
									myMessage.setReceipt(groupid);
									conversation.addMessage(myMessage);
								}
								
								// After the local notice is added, opens the group chat as the
								// current user and then finishes the hosting Activity, so the
								// notice screen closes.
								Intent intent2 = new Intent(context, ChatActivity.class);
								intent2.putExtra("chatType", 2);
								intent2.putExtra("groupId", groupid);
								intent2.putExtra("msgType", "0");
								intent2.putExtra("fromUser", BookApp.getCurrentUser().getUid());
								intent2.putExtra("fromNickname",TextUtils.isEmpty(BookApp.getCurrentUser().getNickname())?
										BookApp.getCurrentUser().getUsername():BookApp.getCurrentUser().getNickname());
								intent2.putExtra("fromUserlogo", BookApp.getCurrentUser().getLogo());
								intent2.putExtra("contentType","9");
								intent2.putExtra("toUser",groupid);
								intent2.putExtra("toNickname",groupname);
								intent2.putExtra("toUserlogo",logo);
								intent2.putExtra("isfromNotify",false);
								context.startActivity(intent2);
								((Activity)context).finish();
							}
						}).execute();
					}
				}else{
					// Any other type leads to a private chat with the sender. Messaging oneself is
					// refused with a toast before any network call.
					final String hxid =message.getStringAttribute("fromUser", null);
					if(hxid.equals(BookApp.getCurrentUser().getUid())){
						ViewUtils.toastOnUI(((Activity) context), "亲，不要自言自语哦。", Toast.LENGTH_SHORT);
						return;
					}
					//获取环信账号
					new ObtainHXUserNameTask((Activity) context, hxid, BookApp.getCurrentUser().getToken(), new DataCallBack<String>() {
						@Override
						public void callBack(String result) {
							if(!TextUtils.isEmpty(result)){
								Intent intent = new Intent(context, ChatActivity.class);
								intent.putExtra("userId", result);
								intent.putExtra("msgType", "0");
								intent.putExtra("toUser", hxid);
								intent.putExtra("toUserlogo",message.getStringAttribute("fromUserlogo",null));
								intent.putExtra("toNickname", fromNickname);
								intent.putExtra("fromUser", message.getStringAttribute("toUser",null));
								intent.putExtra("fromNickname",message.getStringAttribute("toNickname",null));
								intent.putExtra("fromUserlogo",message.getStringAttribute("toUserlogo",null));
								intent.putExtra("isfromNotify",false);
								intent.putExtra("chatType",1);
								context.startActivity(intent);
								
							}
						}
					}).execute();
				}
			}
		});
		
		// Sets the divider's background from the day/night mode through the Activity.
		CommonUtils.setFengexianBackgroundByDayOrNight((Activity) context, holder.line);
		return convertView;
	}
	
	
	/**
	 * The from-fields always come from the current user, not from the fromNickname, fromUser and
	 * fromUserlogo arguments. The nickname is written only when the username is non-empty. Each
	 * to-field and msgType is written only when non-empty, while contentType is always written, as
	 * an empty string when the argument is blank.
	 */
	private void setExtAttribute(EMMessage myMessage, String fromNickname,String fromUser,String fromUserlogo,String toNckname,String toUser,
			String toUserlogo,String msgType,String contentType) {
		if(!TextUtils.isEmpty(BookApp.getCurrentUser().getUsername())){
			if(!TextUtils.isEmpty(BookApp.getCurrentUser().getNickname())){
				myMessage.setAttribute("fromNickname", BookApp.getCurrentUser().getNickname());
			}else{
				myMessage.setAttribute("fromNickname", BookApp.getCurrentUser().getUsername());
			}
		}
		if(!TextUtils.isEmpty(BookApp.getCurrentUser().getUid())){
			myMessage.setAttribute("fromUser", BookApp.getCurrentUser().getUid());
		}
		if(!TextUtils.isEmpty(BookApp.getCurrentUser().getLogo())){
			myMessage.setAttribute("fromUserlogo", BookApp.getCurrentUser().getLogo());
		}
		if(!TextUtils.isEmpty(toNckname)){
			myMessage.setAttribute("toNickname", toNckname);
		}
		if(!TextUtils.isEmpty(toUser)){
			myMessage.setAttribute("toUser", toUser);
		}
		if(!TextUtils.isEmpty(toUserlogo)){
			myMessage.setAttribute("toUserlogo", toUserlogo);
		}
		if(!TextUtils.isEmpty(msgType)){
			myMessage.setAttribute("msgType", msgType);
		}
		if(!TextUtils.isEmpty(contentType)){
			myMessage.setAttribute("contentType", contentType);
		}else{
			myMessage.setAttribute("contentType", "");
		}
	}

	/**
	 * Uses constant-first equals, so a null type falls through to the final else. Types 1 to 8, 10
	 * and 12 show the orange go-chat button and clear the badge; type 9 hides the button. Group
	 * types 15 to 23 build their text from groupname with String.format, so a null group name
	 * prints as "null".
	 */
	private void setNoticeMessageType(EMMessage emMessage, ViewHolder holder, String fromUser, String toNickname,String groupname,String groupid,String type) {
		
		/**
		 * #####    聊天系统类型         type     #########
		 
		 	１赞了你（主页） 
		 	２转发了你的书评
		 	３评论了你的书评
		 	４赞了你（主帖）
		 	５回复了你的主帖
		 	６在帖子说有人艾特你了
		 	７赞了你的帖子评论
		 	８赞了你（书评）
		 	９不关注你了
		 	10关注了你
		 	12查看了你的资料
		 	15群聊系统消息类型-加群请求
		 	16群聊系统消息类型-同意加群
		 	17群聊系统消息类型-退出群组
		 	18群聊系统消息类型-提出群组
		 	19群聊系统消息类型-设置为什么管理员
		 	20群聊系统消息类型-取消群管理员
		 	21群聊系统消息类型-被邀请加入群组
		 	22群聊系统消息类型-被提出群组
		 	23群聊系统消息类型-发送红包（消息，）
		 */
		if("1".equals(type)){//1赞了你（主页）
			holder.sms.setText(context.getResources().getString(R.string.notice_zan_zhuye));
			holder.chatBtn.setVisibility(View.VISIBLE);
			holder.chatBtn.setText(context.getResources().getString(R.string.go_chat));
			holder.chatBtn.setBackgroundResource(R.drawable.btn_orange_normal);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("3".equals(type)){//3评论了你的书评
			holder.sms.setText(context.getResources().getString(R.string.notice_pinglun_shuping));
			holder.chatBtn.setVisibility(View.VISIBLE);
			holder.chatBtn.setText(context.getResources().getString(R.string.go_chat));
			holder.chatBtn.setBackgroundResource(R.drawable.btn_orange_normal);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("2".equals(type)){//2转发了你的书评
			holder.sms.setText(context.getResources().getString(R.string.notice_zhuanfa_shuping));
			holder.chatBtn.setVisibility(View.VISIBLE);
			holder.chatBtn.setText(context.getResources().getString(R.string.go_chat));
			holder.chatBtn.setBackgroundResource(R.drawable.btn_orange_normal);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("4".equals(type)){//4赞了你（主帖）
			holder.sms.setText(context.getResources().getString(R.string.notice_zan_zhutitei));
			holder.chatBtn.setVisibility(View.VISIBLE);
			holder.chatBtn.setText(context.getResources().getString(R.string.go_chat));
			holder.chatBtn.setBackgroundResource(R.drawable.btn_orange_normal);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("5".equals(type)){//5回复了你的主帖
			holder.sms.setText(context.getResources().getString(R.string.notice_reply_zhutitie));
			holder.chatBtn.setVisibility(View.VISIBLE);
			holder.chatBtn.setText(context.getResources().getString(R.string.go_chat));
			holder.chatBtn.setBackgroundResource(R.drawable.btn_orange_normal);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("6".equals(type)){//6在帖子说有人艾特你了
			holder.sms.setText(context.getResources().getString(R.string.notice_zhutitie_at));
			holder.chatBtn.setVisibility(View.VISIBLE);
			holder.chatBtn.setText(context.getResources().getString(R.string.go_chat));
			holder.chatBtn.setBackgroundResource(R.drawable.btn_orange_normal);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("7".equals(type)){//7赞了你的帖子评论
			holder.sms.setText(context.getResources().getString(R.string.notice_zan_zhutitie_pinglun));
			holder.chatBtn.setVisibility(View.VISIBLE);
			holder.chatBtn.setText(context.getResources().getString(R.string.go_chat));
			holder.chatBtn.setBackgroundResource(R.drawable.btn_orange_normal);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("8".equals(type)){//8赞了你（书评）
			holder.sms.setText(context.getResources().getString(R.string.notice_zan_shuping));
			holder.chatBtn.setVisibility(View.VISIBLE);
			holder.chatBtn.setText(context.getResources().getString(R.string.go_chat));
			holder.chatBtn.setBackgroundResource(R.drawable.btn_orange_normal);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("9".equals(type)){//不关注你了
			holder.sms.setText("不关注你了");
			holder.chatBtn.setVisibility(View.GONE);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("10".equals(type)){//关注了你
			holder.sms.setText("关注了你");
			holder.chatBtn.setVisibility(View.VISIBLE);
			holder.chatBtn.setText(context.getResources().getString(R.string.go_chat));
			holder.chatBtn.setBackgroundResource(R.drawable.btn_orange_normal);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("12".equals(type)){//12查看了你的资料
			holder.sms.setText("看了我的资料");
			holder.chatBtn.setVisibility(View.VISIBLE);
			holder.chatBtn.setText(context.getResources().getString(R.string.go_chat));
			holder.chatBtn.setBackgroundResource(R.drawable.btn_orange_normal);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("15".equals(type)){//群聊系统消息类型-加群请求
			holder.chatBtn.setVisibility(View.VISIBLE);
			// Each row's button state is decided by the message's "agree" attribute below.
			MySharedPreferences.getMySharedPreferences(context).getValue(groupid+"_"+fromUser, "0");
			// A non-empty "agree" value shows the gray already-agreed label; otherwise the orange
			// agree label appears, which is the text the click handler checks. The badge is left
			// untouched here, so the bookshelf badge set in getView stays visible.
			if(!TextUtils.isEmpty(emMessage.getStringAttribute("agree", null))){
				holder.chatBtn.setText(context.getResources().getString(R.string.group_already_agree));
				holder.chatBtn.setBackgroundResource(R.drawable.circle_ret_gray);
			}else{
				holder.chatBtn.setText(context.getResources().getString(R.string.group_agree));
				holder.chatBtn.setBackgroundResource(R.drawable.btn_orange_normal);
			}
			String smsContent=String.format("申请加入%s群", groupname);
			holder.sms.setText(smsContent);
		}else if("16".equals(type)){//群聊系统消息类型-同意加群
			holder.chatBtn.setVisibility(View.GONE);
			holder.iv_userBookStatus_icon.setImageResource(0);
			String smsContent="";
			// The text depends on whether the current user is the notice's fromUser, and the name
			// line is replaced by a fixed label.
			if(BookApp.getCurrentUser()!=null && BookApp.getCurrentUser().getUid().equals(fromUser)){
				smsContent=String.format("同意你加入%s群", groupname);
			}else{
				smsContent=String.format("同意%s加入%s群", toNickname,groupname);
			}
			holder.username.setText("群主");
			holder.sms.setText(smsContent);
		}else if("17".equals(type)){//群聊系统消息类型-退出群组
			holder.chatBtn.setVisibility(View.GONE);
			holder.iv_userBookStatus_icon.setImageResource(0);
			String smsContent="";
			smsContent=String.format("退出%s群", groupname);
			holder.sms.setText(smsContent);
		}else if("18".equals(type)){//群聊系统消息类型-提出群组
			holder.chatBtn.setVisibility(View.GONE);
			String smsContent="";
			smsContent=String.format("被请出%s群", groupname);
			holder.sms.setText(smsContent);
			// The name line shows the removed member's nickname instead of the sender's.
			holder.username.setText(toNickname);
		}else if("19".equals(type)){//群聊系统消息类型-设置为什么管理员
			holder.chatBtn.setVisibility(View.GONE);
			holder.iv_userBookStatus_icon.setImageResource(0);
			String smsContent="";
			smsContent=String.format("被设置为%s群的管理员", groupname);
			holder.sms.setText(smsContent);
		}else if("20".equals(type)){//群聊系统消息类型-取消群管理员
			holder.chatBtn.setVisibility(View.GONE);
			holder.iv_userBookStatus_icon.setImageResource(0);
			String smsContent="";
			smsContent=String.format("被取消%s群的管理员资格", groupname);
			holder.sms.setText(smsContent);
		}else if("21".equals(type)){//群聊系统消息类型-被邀请加入群组;
			String smsContent="";
			smsContent=String.format("加入%s群", groupname);
			holder.sms.setText(smsContent);
			holder.chatBtn.setVisibility(View.GONE);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("22".equals(type)){//群聊系统消息类型-被提出群组;
			String smsContent="";
			smsContent=String.format("被请出了%s群", groupname);
			holder.sms.setText(smsContent);
			holder.chatBtn.setVisibility(View.GONE);
			holder.iv_userBookStatus_icon.setImageResource(0);
		}else if("23".equals(type)){//群聊系统消息类型-发送红包（消息，）
			String smsContent="";
			smsContent=String.format("正在%s群发红包", groupname);
			holder.sms.setText(smsContent);
			holder.iv_userBookStatus_icon.setImageResource(0);
			holder.chatBtn.setVisibility(View.GONE);
		}else{
			// Unknown types hide the button and keep the raw message text set in getView.
			holder.iv_userBookStatus_icon.setImageResource(0);
			holder.chatBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * A null argument is ignored, leaving the old list. The given list is kept by reference rather
	 * than copied, and observers are not notified here, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setMessageList(List<EMMessage> messages) {
		if(messages!=null){
			messagelist = messages;
		}
	}


}
