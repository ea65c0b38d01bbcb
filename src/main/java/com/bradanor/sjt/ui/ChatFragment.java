/*
 * Runs a one-to-one, group or chat-room conversation screen on top of EaseChatFragment. It sets up
 * the title bar: a speaker toggle, a clear-history or group-details button, and a shop button for
 * buyers. It also adds extra input-menu items for addresses and shipping, and routes the results
 * of screens it starts back into messages. registerExtendMenuItem creates the Volley queue and
 * looks up toChatUser. The address, shipping and shop-detail requests share that queue and send
 * the same Cookie header, and each successful reply becomes an outgoing text message or a new
 * activity. onPause keeps unsent input as a draft, and onDestroy stops the queue.
 */
package com.bradanor.sjt.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.SjtModel;
import com.bradanor.sjt.activity.AddressAddActivity;
import com.bradanor.sjt.activity.MerchantItemActivity;
import com.bradanor.sjt.activity.NewMyTopActivity;
import com.bradanor.sjt.activity.QRRecordCodeScanActivity;
import com.bradanor.sjt.activity.RemitMoneyActivity;
import com.bradanor.sjt.activity.WebViewActivity;
import com.bradanor.sjt.adapter.ChooseAddressAdapter;
import com.bradanor.sjt.db.DraftDao;
import com.bradanor.sjt.domain.EmojiconExampleGroupData;
import com.bradanor.sjt.domain.RobotUser;
import com.bradanor.sjt.entity.Address;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.entity.MyDraft;
import com.bradanor.sjt.util.Check;
import com.bradanor.sjt.util.TipUtil;
import com.bradanor.sjt.widget.ChatRowVoiceCall;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.easeui.widget.emojicon.EaseEmojiconMenu;
import com.easemob.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * chat fragment, use {@link EaseChatFragment} or subclass of it.
 * 聊天
 *
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener {
	/**
	 * Receiver addresses shown in the address picker; getAddress clears and refills it from the
	 * server reply before the adapter is notified.
	 */
	private List<Address> mDatalist = new ArrayList<Address>();
	private ListView listAddress;
	/**
	 * Holds the address picker dialog built by initData; showAppayRes dismisses it when the server
	 * reports no addresses.
	 */
	private Dialog mProgressDialog;
	/**
	 * Logistics input dialog built in qrRecordCodeResult; createShipping dismisses it only after
	 * the server accepts the shipment.
	 */
	private Dialog mDialog;
	/**
	 * Read from the "Sjt" preferences; the shop-button branch of the title bar needs this and
	 * isMerchant both equal to "0".
	 */
	private String isShop;
	/**
	 * Created in initData; getAddress posts a message with what 1 to it once mDatalist is filled,
	 * which makes the adapter redraw.
	 */
	private Handler mHandler;
	private ChooseAddressAdapter adapter;
	private LinearLayout llCancel;
	/**
	 * Entries for the express-company spinner in the logistics dialog.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * The four logistics fields are bound each time the dialog is built and read by its send
	 * button; createShipping empties them after success.
	 */
	private EditText etGoodName;
	private EditText etGoodType;
	private EditText etCount;
	private EditText etSpecification;
	private Menu menu;
	private PopupMenu popupMenu;
	/**
	 * Contact record of the chat partner, assigned in registerExtendMenuItem; its shop id decides
	 * whether the shop button appears and is the id passed to shopDetail.
	 */
	private EaseUser toChatUser = null;
	private SjtModel settingsModel;
	/**
	 * Mirrors the model's speaker setting; the right-1 title button flips this flag, the icon and
	 * the stored setting together.
	 */
	private boolean isMsgSpeaker = true;
	/**
	 * Set when the partner is in the robot list; onSetMessageAttributes then tags each outgoing
	 * message.
	 */
	private boolean isRobot;
	private String isMerchant;
	private String textDraft;
	private MyDraft myDraft;

	/**
	 * Extend-menu item ids matched in onExtendMenuItemClick. They share the values 11 to 14 with
	 * the request codes below, but the two sets are checked in different switches, so they never
	 * meet.
	 */
	private static final int ITEM_VIDEO = 11;
	
	private static final int ITEM_FILE = 12;
	private static final int ITEM_VOICE_CALL = 13;
	private static final int ITEM_VIDEO_CALL = 14;
	// 汇款
	private static final int ITEM_REMIT_MONEY = 81;
	/**
	 * ITEM_INPUT_ORDER is registered only when the stored isShop is "1"; ITEM_REMIT_ADDRESS is
	 * registered for every single chat.
	 */
	private static final int ITEM_INPUT_ORDER = 98;
	private static final int ITEM_REMIT_ADDRESS = 99;
	// 支付
	private static final int ITEM_REMIT_PAY = 100;
	/**
	 * Created in registerExtendMenuItem and used by all three server calls and the address
	 * adapter; stopped in onDestroy.
	 */
	private RequestQueue mQueue;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; the scanner started
	 * by inputOrder uses the literal 16 instead.
	 */
	private static final int REQUEST_CODE_SELECT_VIDEO = 11;
	private static final int REQUEST_CODE_SELECT_FILE = 12;
	private static final int REQUEST_CODE_GROUP_DETAIL = 13;
	private static final int REQUEST_CODE_CONTEXT_MENU = 14;
	/**
	 * Row types returned by CustomChatRowProvider. They run 1 to 4 to match its count of 4, and 0
	 * is returned for ordinary messages.
	 */
	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 1;
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 2;
	private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;
	private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Stored values and title-bar wiring are set before super.setUpView runs. The emoji group is
	 * added only after the base setup.
	 */
	@Override
	protected void setUpView() {
		// 设置参数数据
		settingsModel = SjtHelper.getInstance().getModel();
		// Preferences file shared with the login code; a missing "isShop" or "isMerchant" reads as
		// an empty string, which fails both "0" checks.
		SharedPreferences preferences = getActivity().getSharedPreferences("Sjt", getActivity().MODE_PRIVATE);
		isShop = preferences.getString("isShop", "");
		isMerchant = preferences.getString("isMerchant", "");
		titleBar.setTitle(toChatUsername);
		// The popup anchors to the right-2 title layout, and only the shop branch below wires that
		// layout to show it.
		popupMenu = new PopupMenu(getActivity(), titleBar.findViewById(R.id.right_layout2));
		menu = popupMenu.getMenu();
		// The popup holds a single item with id 1.
		menu.add(Menu.NONE, 1, Menu.NONE, "清除聊天记录");
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Item 1 and menu_setting_remove behave alike: clear the history in a single chat,
				// otherwise open group details.
				switch (item.getItemId()) {
				case 1:
					if (chatType == EaseConstant.CHATTYPE_SINGLE) {
						emptyHistory();
					} else {
						toGroupDetails();
					}

					break;
				case R.id.menu_setting_remove:
					if (chatType == EaseConstant.CHATTYPE_SINGLE) {
						emptyHistory();
					} else {
						toGroupDetails();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		// 单聊
		if (chatType == EaseConstant.CHATTYPE_SINGLE) {
			EaseUser user = EaseUserUtils.getUserInfo(toChatUsername);
			if (user != null) {
				titleBar.setTitle(EaseUserUtils.getUserInfo(toChatUsername).getNick());
			}
			// The speaker icon and the flag start from the stored model setting, which the toggle
			// below writes back.
			if (settingsModel.getSettingMsgSpeaker()) {
				titleBar.setRightImageResource1(R.drawable.volume);
				isMsgSpeaker = true;
			} else {
				titleBar.setRightImageResource1(R.drawable.volume_mute);
				isMsgSpeaker = false;
			}
			// 右上角的小喇叭
			titleBar.setRightImageResource1(R.drawable.volume);
			titleBar.setRightLayout2Visibility(View.VISIBLE);
			////// 判断是否是商家，如果用户没有开通买卖就走
			if ((isShop.equals("0") && isMerchant.equals("0"))) {
				if (toChatUser.getShopId() != null) {
					titleBar.setRightLayout3Visibility(View.VISIBLE);
					titleBar.setRightImageResource3(R.drawable.chat_pay);
					titleBar.setRightLayout3_ClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							shopDetail(toChatUser.getShopId());
						}
					});
					titleBar.setRightImageResource2(R.drawable.more2);
					titleBar.setRightLayout2_ClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupMenu.show();
						}
					});
				} else {
					titleBar.setRightImageResource2(R.drawable.ease_mm_title_remove);
					titleBar.setRightLayout2_ClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (chatType == EaseConstant.CHATTYPE_SINGLE) {
								emptyHistory();
							} else {
								toGroupDetails();
							}
						}
					});
				}
			} else {
				titleBar.setRightImageResource2(R.drawable.ease_mm_title_remove);
				titleBar.setRightLayout2_ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (chatType == EaseConstant.CHATTYPE_SINGLE) {
							emptyHistory();
						} else {
							toGroupDetails();
						}
					}
				});
			}
		} else {
			// Group and chat-room chats show the group-details icon. A group chat takes its title
			// from the local group record when one exists.
			titleBar.setRightImageResource2(R.drawable.ease_to_group_details_normal);
			if (chatType == EaseConstant.CHATTYPE_GROUP) {
				// 群聊需要获取群主id或群名称
				EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
				if (group != null)
					titleBar.setTitle(group.getGroupName());
				// 监听当前会话的群聊解散或被踢
				groupListener = new GroupListener();
				EMGroupManager.getInstance().addGroupChangeListener(groupListener);
			} else {
				onChatRoomViewCreation();
			}
		}
		// Chat rooms skip conversation and list setup here; the onChatRoomViewCreation call above
		// handles them instead.
		if (chatType != EaseConstant.CHATTYPE_CHATROOM) {
			onConversationInit();
			onMessageListInit();
		}
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Flipping the speaker mode saves it in settingsModel, so the next chat opened starts from
		// the same choice at setUpView.
		titleBar.setRightLayout1_ClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMsgSpeaker) {
					titleBar.setRightImageResource1(R.drawable.volume_mute);
					isMsgSpeaker = false;
					settingsModel.setSettingMsgSpeaker(false);
					TipUtil.showToast("切换为听筒模式", getActivity(), 1);
				} else {
					titleBar.setRightImageResource1(R.drawable.volume);
					isMsgSpeaker = true;
					settingsModel.setSettingMsgSpeaker(true);
					TipUtil.showToast("切换为扬声器模式", getActivity(), 1);
				}
			}
		});
		// 设置聊天监听器
		setChatFragmentListener(this);
		if (chatType == EaseConstant.CHATTYPE_SINGLE) {
			// 获取所有的机器人
			Map<String, RobotUser> robotMap = SjtHelper.getInstance().getRobotList();
			// The robot list may be null, and a missing key leaves isRobot false.
			if (robotMap != null && robotMap.containsKey(toChatUsername)) {
				isRobot = true;
			}
		}
		super.setUpView();
		// 添加表情组
		((EaseEmojiconMenu) inputMenu.getEmojiconMenu()).addEmojiconGroup(EmojiconExampleGroupData.getData());
	}

	/**
	 * Base items are registered first, then the Volley queue is built. Every later server call and
	 * the address adapter rely on this method having run.
	 */
	@Override
	protected void registerExtendMenuItem() {
		super.registerExtendMenuItem();
		mQueue = Volley.newRequestQueue(getActivity());
		if (chatType == EaseConstant.CHATTYPE_SINGLE) {
			inputMenu.registerExtendMenuItem(getResources().getString(R.string.text_address_recipient), R.mipmap.remit_address, ITEM_REMIT_ADDRESS, extendMenuItemClickListener);
			SharedPreferences preferences = getActivity().getSharedPreferences("Sjt", getActivity().MODE_PRIVATE);
			String isShop = preferences.getString("isShop", "");
			// The only place toChatUser is set; title-bar and menu code that reads its shop id
			// depends on this lookup.
			toChatUser = SjtHelper.getInstance().getUser(toChatUsername);
			// isShop is read again locally here, not from the field set in setUpView.
			if (isShop.equals("1")) {
				inputMenu.registerExtendMenuItem(getResources().getString(R.string.text_logistic_information), R.mipmap.input_order, ITEM_INPUT_ORDER, extendMenuItemClickListener);
			} else {
				if (toChatUser.getShopId() != null && "".equals(toChatUser.getShopId())) {
				}
			}
		}
	}
	
	
	/**
	 * Context-menu results are matched on resultCode 1 to 3 without a RESULT_OK check. Video and
	 * file picks act only on RESULT_OK. Every result is then passed on to qrRecordCodeResult,
	 * which acts only on request code 16.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
			switch (resultCode) {
			case 1: // 复制消息
				clipboard.setText(((TextMessageBody) contextMenuMessage.getBody()).getMessage());
				break;
			case 2: // 删除消息
				// The message is removed from the stored conversation first, and the refresh then
				// drops its row from the list.
				conversation.removeMessage(contextMenuMessage.getMsgId());
				messageList.refresh();
				break;

			case 3: // 转发消息
				// Only the message id is passed on, under "forward_msg_id".
				Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
				intent.putExtra("forward_msg_id", contextMenuMessage.getMsgId());
				startActivity(intent);
				
				break;
				
			default:
				break;
			}
		}
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			// Writes a micro-size JPEG thumbnail at quality 100 to the image folder as "thvideo"
			// plus the current millis. It then sends the video with that thumbnail and the "dur"
			// extra, which defaults to 0. Any exception is printed and nothing is sent.
			case REQUEST_CODE_SELECT_VIDEO: // 发送选中的视频
				if (data != null) {
					int duration = data.getIntExtra("dur", 0);
					String videoPath = data.getStringExtra("path");
					File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
					try {
						FileOutputStream fos = new FileOutputStream(file);
						Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
						ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			case REQUEST_CODE_SELECT_FILE: // 发送选中的文件
				if (data != null) {
					// A file is sent only when the picker returned a URI.
					Uri uri = data.getData();
					if (uri != null) {
						sendFileByUri(uri);
					}
				}
				break;
			default:
				break;
			}
		}
		qrRecordCodeResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the scanner result started by inputOrder (request code 16). A "result" string that
	 * passes Check.isOrderNumber opens the logistics dialog; any other value shows the wrong-order
	 * toast.
	 */
	public void qrRecordCodeResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 16:
			if (resultCode == getActivity().RESULT_OK) {
				Bundle bundle = data.getExtras();
				final String shippingNumber = bundle.getString("result");
				if (Check.isOrderNumber(shippingNumber)) {
					mDialog = new Dialog(getActivity(), R.style.Transparent);
					mDialog.setContentView(R.layout.dialog_input_order);
					TextView tvShippingNumber = (TextView) mDialog.findViewById(R.id.tv_shipping_number);
					Button btnSend = (Button) mDialog.findViewById(R.id.btn_send);
					Button btnCancel = (Button) mDialog.findViewById(R.id.btn_cancel);
					TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_dialog_title);
					Spinner spExpressCompany = (Spinner) mDialog.findViewById(R.id.sp_express_company);
					etGoodName = (EditText) mDialog.findViewById(R.id.et_good_name);
					etGoodType = (EditText) mDialog.findViewById(R.id.et_good_type);
					etCount = (EditText) mDialog.findViewById(R.id.et_count);
					etSpecification = (EditText) mDialog.findViewById(R.id.et_specification);
					tv_title.setText(getResources().getString(R.string.text_input_commodity_information));
					tvShippingNumber.setText(shippingNumber);
					// All four fields must be non-empty after trimming. For example, a count of "
					// " trims to empty, shows the input error toast and posts nothing.
					btnSend.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String goodName = etGoodName.getText().toString().trim();
							String goodType = etGoodType.getText().toString().trim();
							String goodCount = etCount.getText().toString().trim();
							String goodSpecification = etSpecification.getText().toString().trim();
							if ("".equals(goodName) || "".equals(goodType) || "".equals(goodCount) || "".equals(goodSpecification)) {
								TipUtil.showToast(getResources().getString(R.string.error_input_isno), getActivity(), 1);
								return;
							}
							createShipping(goodName, goodType, goodCount, goodSpecification, shippingNumber, toChatUsername);
						}
					});
					btnCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					// Fills the express-company spinner. createShipping always posts the company
					// code "sf".
					list.add(getResources().getString(R.string.text_sf_sxpress));
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_sp_string, R.id.tv_string, list);
					spExpressCompany.setAdapter(adapter);
					spExpressCompany.setPrompt("ceshi");
					mDialog.show();
				} else {
					TipUtil.showToast(getResources().getString(R.string.error_order_is_wrong), getActivity(), 1);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the goods fields, the scanned number and the partner's id with the user's loginId. On
	 * code "200" the server's data.message is split on commas and rejoined with newlines, then
	 * sent as a text message. Other codes show the server's message, parse failures show the
	 * service-error toast, and network failures show the network toast.
	 */
	private void createShipping(final String goodName, final String goodType, final String goodCount, final String goodSpecification, final String shippingNumber, final String toChatUsername) {

		StringRequest stringRequest = new StringRequest(Method.POST, "https://www.app-server.example/century/app/shop/createShipping", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// 将获取到的字符串格式化成json格式
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser);
					TipUtil.log("获取地址", res.toString(), 1);
					String code = res.getString("code");
					String message = res.getString("message");
					if (code.equals("200")) {
						// String.split drops trailing empty pieces. For example, "A,B,C" becomes
						// "A\nB\nC", while "A,B," becomes "A\nB".
						String[] orderContent = res.getJSONObject("data").getString("message").split(",");
						String orderString = "";
						for (int i = 0; i < orderContent.length; i++) {
							if (i == orderContent.length - 1) {
								orderString += orderContent[i];
							} else {
								orderString += orderContent[i] + "\n";
							}
						}
						sendTextMessage(orderString);
						// The dialog closes and the fields clear only on success, so a rejected
						// shipment can be corrected and sent again.
						mDialog.dismiss();
						etGoodName.setText("");
						etGoodType.setText("");
						etCount.setText("");
						etSpecification.setText("");
					} else {
						TipUtil.showToast(message, getActivity(), 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					TipUtil.showToast(getResources().getString(R.string.error_service), getActivity(), 1);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(), 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// 拿到共享参数
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences preferences = getActivity().getSharedPreferences("Sjt", getActivity().MODE_PRIVATE);
				String userId = preferences.getString("userId", "");
				map.put("loginId", userId);
				map.put("goodName", goodName);
				map.put("goodType", goodType);
				map.put("count", goodCount);
				map.put("specification", goodSpecification);
				map.put("shippingNumber", shippingNumber);
				map.put("userId", toChatUsername);
				map.put("shippingCompanyCode", "sf");
				return map;
			}

			// The Cookie header joins the stored "cookie" and "rememberMe" values with ";". For
			// example, "X" and "Y" give "X;Y". getAddress and shopDetail build the same header.
			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
				// 拿到共享参数
				SharedPreferences preferences = getActivity().getSharedPreferences("Sjt", getActivity().MODE_PRIVATE);
				String cookieValue = preferences.getString("cookie", "");
				String cookie2 = preferences.getString("rememberMe", "");
				HashMap<String, String> headers = new HashMap<String, String>();
				String cookie = cookieValue + ";" + cookie2;
				headers.put("Cookie", cookie);
				return headers;
			}
		};
		mQueue.add(stringRequest);
	}
	
	@Override
	public void onSetMessageAttributes(EMMessage message) {
		// Only robot chats get the "em_robot_message" attribute; other messages are left
		// untouched.
		if (isRobot) {
			// 设置消息扩展属性
			message.setAttribute("em_robot_message", isRobot);
		}
	}

	@Override
	public void onSetTextChanged(String content) {
		if (!"".equals(content)) {
			if (content == null) {
			
			}

		}

	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		return new CustomChatRowProvider();
	}

	@Override
	public void onEnterToChatDetails() {
		// A group with no local record shows the not-found toast and opens nothing. Chat rooms
		// open their details screen with the room id.
		if (chatType == EaseConstant.CHATTYPE_GROUP) {
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			if (group == null) {
				Toast.makeText(getActivity(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
				return;
			}
			startActivityForResult(new Intent(getActivity(), GroupDetailsActivity.class).putExtra("groupId", toChatUsername), REQUEST_CODE_GROUP_DETAIL);
		} else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
			startActivityForResult(new Intent(getActivity(), ChatRoomDetailsActivity.class).putExtra("roomId", toChatUsername), REQUEST_CODE_GROUP_DETAIL);
		}
	}

	/**
	 * Opens the tapped user's profile, except for the logged-in user's own id and the hard-coded
	 * id compared here.
	 */
	@Override
	public void onAvatarClick(String username) {
		SharedPreferences preferences = getActivity().getSharedPreferences("Sjt", getActivity().MODE_PRIVATE);
		String usernames = preferences.getString("userId", "");
		if (!username.equals("00000000") && !username.equals(usernames)) {
			Intent intent = new Intent(getActivity(), NewMyTopActivity.class);
			intent.putExtra("username", username);
			startActivity(intent);
		}

	}

	/**
	 * Only text messages with a non-empty ext_orderId open the payment web view, with payType "5".
	 * The order id fills both txNo and orderId. The method returns false in every case.
	 */
	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		EMMessage.Type type = message.getType();
		if (type.ordinal() == EMMessage.Type.TXT.ordinal()) {
			String ext_type = message.getStringAttribute("ext_type", null);
			String ext_txNo = message.getStringAttribute("ext_txNo", null);
			String ext_orderId = message.getStringAttribute("ext_orderId", null);
			if (ext_orderId != null && !"".equals(ext_orderId)) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("payType", "5");
				intent.putExtra("txNo", ext_orderId);
				intent.putExtra("Type", ext_type);
				intent.putExtra("orderId", ext_orderId);
				intent.putExtra("title", getResources().getString(R.string.tab_pay_picture));
				startActivity(intent);
			}
		}
		return false;

	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class).putExtra("message", message), REQUEST_CODE_CONTEXT_MENU);
	}

	/**
	 * Dispatches extend-menu taps. The address item fetches addresses and opens the picker, the
	 * order item opens the scanner, and the pay item opens the partner's shop. It returns false in
	 * every case.
	 */
	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		Intent intent = null;
		switch (itemId) {
		case ITEM_VIDEO:
			intent = new Intent(getActivity(), ImageGridActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
			break;
		case ITEM_FILE: // 文件
			selectFileFromLocal();
			break;
		case ITEM_INPUT_ORDER:
			inputOrder();
			break;
		case ITEM_REMIT_PAY:
			shopDetail(toChatUser.getShopId());
			break;
		case ITEM_REMIT_ADDRESS:
			initData();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * select file
	 */
	protected void selectFileFromLocal() {
		Intent intent = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
	}

	/**
	 * 语音通话
	 */
	protected void startVoiceCall() {
		if (!EMChatManager.getInstance().isConnected())
			Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
		else {
			startActivity(new Intent(getActivity(), VoiceCallActivity.class).putExtra("username", toChatUsername).putExtra("isComingCall", false));
			inputMenu.hideExtendMenuContainer();
		}
	}

	/**
	 * 汇款
	 */
	protected void startRemitMoney() {
		startActivity(new Intent(getActivity(), RemitMoneyActivity.class).putExtra("username", toChatUsername));
		inputMenu.hideExtendMenuContainer();
	}

	/**
	 * 获取地址的接口
	 */
	private void getAddress() {
		StringRequest stringRequest = new StringRequest(Method.POST, "https://www.app-server.example/century/app/receiver/queryReceiver", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// 将获取到的字符串格式化成json格式
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser);
					TipUtil.log("获取地址", res.toString(), 1);
					String code = res.getString("code");
					String message = res.getString("message");
					if (code.equals("200")) {
						if (res.getJSONArray("data").length() == 0) {
							// 没有收货地址
							showAppayRes();
						} else {
							mDatalist.clear();
							JSONArray data = res.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject aData = (JSONObject) data.get(i);
								Address address = new Address();
								address.setSysId(aData.getString("sysId"));
								address.setAddress(aData.getString("address"));
								address.setAreaName(aData.getString("areaName"));
								address.setConsignee(aData.getString("consignee"));
								address.setIsDefault(aData.getString("isDefault"));
								address.setPhone(aData.getString("phone"));
								address.setIpCode(aData.getString("zipCode"));
								address.setArexz(aData.getString("areaName"));
								address.setUserId(aData.getString("userId"));
								mDatalist.add(address);
							}

							// initData calls getAddress before it creates mHandler and the
							// adapter. Volley delivers replies on the main thread after initData
							// returns, so both exist by the time this runs.
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					} else {
						TipUtil.showToast(message, getActivity(), 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					TipUtil.showToast(getResources().getString(R.string.error_service), getActivity(), 1);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(), 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// 拿到共享参数
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences preferences = getActivity().getSharedPreferences("Sjt", getActivity().MODE_PRIVATE);
				String userId = preferences.getString("userId", "");
				map.put("loginId", userId);
				return map;
			}

			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
				// 拿到共享参数
				SharedPreferences preferences = getActivity().getSharedPreferences("Sjt", getActivity().MODE_PRIVATE);
				String cookieValue = preferences.getString("cookie", "");
				String cookie2 = preferences.getString("rememberMe", "");
				HashMap<String, String> headers = new HashMap<String, String>();
				String cookie = cookieValue + ";" + cookie2;
				headers.put("Cookie", cookie);
				return headers;
			}
		};
		mQueue.add(stringRequest);
	}

	// 去商家商铺
	private void shopDetail(final String shopId) {
		TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting), getActivity());
		StringRequest stringRequest = new StringRequest(Method.POST, "https://www.app-server.example/century/api/shop/shopDetail", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					TipUtil.closeProgressDialog();
					TipUtil.log("接口返回成功", response.toString(), 1);
					// 将获取到的字符串格式化成json格式
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser);
					String code = res.getString("code");
					String message = res.getString("message");
					if (code.equals("200")) {
						JSONObject aData = res.getJSONObject("data");
						MerchantList merchantList = new MerchantList();
						merchantList.setShopId(aData.getString("shopId"));
						merchantList.setShopName(aData.getString("shopName"));
						merchantList.setLogo(aData.getString("logo"));
						merchantList.setDiscount(aData.getString("discount"));
						merchantList.setAddress(aData.getString("address"));
						merchantList.setTelephone(aData.getString("telephone"));
						merchantList.setTelephoneOne(aData.getString("telephoneOne"));
						merchantList.setMobile(aData.getString("mobile"));
						merchantList.setDesc(aData.getString("desc"));
						merchantList.setCity(aData.getString("city"));
						merchantList.setImage(aData.getString("image"));
						merchantList.setUserId(aData.getString("userId"));
						merchantList.setLastTopic(aData.getString("lastTopic"));
						merchantList.setNewGoods(aData.getString("newGoods"));
						merchantList.setLevel(aData.getInt("level"));

						Intent intent = new Intent();
						intent.setClass(getActivity(), MerchantItemActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("Merchant", merchantList);
						intent.putExtras(mBundle);
						intent.putExtra("payType", "2");
						startActivity(intent);
					} else {
						TipUtil.showToast(message, getActivity(), 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					TipUtil.showToast(getResources().getString(R.string.error_service), getActivity(), 1);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(), 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("shopId", shopId);
				return map;
			}

			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
				// 拿到共享参数
				SharedPreferences preferences = getActivity().getSharedPreferences("Sjt", getActivity().MODE_PRIVATE);
				String cookieValue = preferences.getString("cookie", "");
				String cookie2 = preferences.getString("rememberMe", "");
				HashMap<String, String> headers = new HashMap<String, String>();
				String cookie = cookieValue + ";" + cookie2;
				headers.put("Cookie", cookie);
				return headers;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * The request text using the stored nickname is sent before the connection check. The call
	 * screen itself opens only when connected.
	 */
	protected void startVideoCall() {
		SharedPreferences preferences = getActivity().getSharedPreferences("Sjt", getActivity().MODE_PRIVATE);
		String userId = preferences.getString("userId", "");
		String image = preferences.getString("image", "");
		String nickName = preferences.getString("nickName", "");
		String mobile = preferences.getString("mobile", "");
		ChatToMesage(nickName, toChatUsername);
		if (!EMChatManager.getInstance().isConnected())
			Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
		else {
			startActivity(new Intent(getActivity(), VideoCallActivity.class).putExtra("username", toChatUsername).putExtra("isComingCall", false));
			inputMenu.hideExtendMenuContainer();
		}
	}

	/**
	 * Builds the call-request text from the two resource strings around the given name, with one
	 * space before the second.
	 */
	public void ChatToMesage(String userName, String toChatUsername) {
		String Mesage = getResources().getString(R.string.text_you_friend) + userName + " " + getResources().getString(R.string.text_request_call);
		sendTextMessage(Mesage);
	}

	/**
	 * Sends the formatted address as a plain text message to the current chat.
	 */
	public void getAddressToMessage(String address, String toChatUsername) {
		sendTextMessage(address);
	}

	// 地址
	private void initData() {
		// 获取地址列表
		getAddress();
		mProgressDialog = new Dialog(getActivity(), R.style.Transparent);
		mProgressDialog.setContentView(R.layout.app_selectaddress_alertdialog);
		llCancel = (LinearLayout) mProgressDialog.findViewById(R.id.ll_cancel);
		llCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressDialog.dismiss();
			}
		});
		mProgressDialog.show();
		Window window = mProgressDialog.getWindow();
		TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
		tv_title.setText(getResources().getString(R.string.tab_alertdialog_address));
		listView = (ListView) window.findViewById(R.id.lv_listview);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};

		adapter = new ChooseAddressAdapter(getActivity(), mDatalist, mQueue, mHandler);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// The chosen address is sent as consignee, phone and address on separate lines.
				// For example, "A", "123" and "Road 1" become "A\n123\nRoad 1".
				String aname = mDatalist.get(position).getConsignee();
				String address = mDatalist.get(position).getAddress();
				String phome = mDatalist.get(position).getPhone();
				String toAddress = aname + "\n" + phome + "\n" + address;
				mProgressDialog.dismiss();
				getAddressToMessage(toAddress, toChatUsername);
			}
		});

	}

	/**
	 * Replaces the empty picker with a prompt that cannot be cancelled. Yes opens the add-address
	 * screen with Type "4"; No just closes the prompt.
	 */
	public void showAppayRes() {
		// 取消窗口
		mProgressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.text_prompt));
		builder.setMessage(getResources().getString(R.string.error_no_one_address));
		builder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消对话框
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("Type", "4");
				intent.setClass(getActivity(), AddressAddActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Opens the code scanner with CLEAR_TOP; its result comes back as request code 16 and is
	 * handled by qrRecordCodeResult.
	 */
	private void inputOrder() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), QRRecordCodeScanActivity.class);
		intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 16);
	}

	/**
	 * Non-blank input is stored through DraftDao under the partner and user ids. A local message
	 * marked with the "Draft" attribute and a "[草稿] " prefix is also saved so the conversation
	 * shows the draft. Blank input deletes the partner's draft. super.onPause runs last, after the
	 * input text has been read.
	 */
	@Override
	public void onPause() {
		DraftDao mDraftDao = new DraftDao(getActivity());
		textDraft = inputMenu.onGetEditTextEvent();
		if (textDraft != null && !"".equals(textDraft.trim())) {
			SharedPreferences preferences = getActivity().getSharedPreferences("Sjt", getActivity().MODE_PRIVATE);
			String userId = preferences.getString("userId", "");
			MyDraft myDraft = new MyDraft();
			myDraft.setMtext(textDraft);
			myDraft.setUserId(userId);
			myDraft.setFrom(toChatUsername);
			mDraftDao.saveDraftDao(myDraft);
			EMMessage DraftGM = SentTextMsg(toChatUsername, userId, textDraft);
			EMChatManager.getInstance().saveMessage(DraftGM);
		} else {
			mDraftDao.deleteDraftDao(toChatUsername);

		}

		super.onPause();
	}

	/**
	 * Builds a local outgoing text message without sending it; the caller only saves it. It is
	 * stamped with the current time and tagged with Draft "myDraft".
	 */
	private EMMessage SentTextMsg(String toUserId, String userId, String txt) {
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.setAttribute("Draft", "myDraft");
		TextMessageBody body = new TextMessageBody("[草稿] " + txt);
		msg.addBody(body);
		msg.setTo(toUserId);
		msg.setFrom(userId);
		msg.setMsgTime(System.currentTimeMillis());
		return msg;
	}

	/**
	 * 自定义Item
	 * 
	 */
	private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
		@Override
		public int getCustomChatRowTypeCount() {
			// 音频通话（发送和接收） 和视频通话（发送和接收）
			return 4;
		}

		@Override
		public int getCustomChatRowType(EMMessage message) {
			if (message.getType() == EMMessage.Type.TXT) {
				// 语音通话
				if (message.getBooleanAttribute("is_voice_call", false)) {
					return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
					// 视频通话
				} else if (message.getBooleanAttribute("is_video_call", false)) {
					return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
				}
			}
			return 0;
		}

		@Override
		public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
			if (message.getType() == EMMessage.Type.TXT) {
				// 语音通话或视频通话
				if (message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)) {
					return new ChatRowVoiceCall(getActivity(), message, position, adapter);
				}
			}
			return null;
		}

	}

	/**
	 * Stops the queue's dispatchers after the base teardown, so queued requests are no longer
	 * processed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
