/*
 * Binds a list of the user's own topic posts to rows showing the avatar, title, time, text, up to
 * nine thumbnails and praise, comment, share and delete controls. getView inflates or recycles a
 * row, fills it from the ItemBean at that position and attaches click listeners. The listeners
 * start activities, open the share sheet, or send Volley POSTs for praise and delete through the
 * shared request queue. The praise and delete responses change the same list the caller passed in
 * and then signal a Handler, so the owning screen's list and this adapter must stay in step.
 * Thumbnails load through Volley NetworkImageView, while the avatar loads through Glide.
 */
package com.bradanor.sjt.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.ClickLikeListActivity;
import com.bradanor.sjt.activity.HomepageActivity;
import com.bradanor.sjt.activity.MyTopicDetail;
import com.bradanor.sjt.activity.ZonePictureActivity;
import com.bradanor.sjt.entity.ItemBean;
import com.bradanor.sjt.fragment.SocialTabSquareFragment;
import com.bradanor.sjt.network.LruImageCache;
import com.bradanor.sjt.util.TipUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Keeps no copy of the data. Every read and change goes to the caller's list, so the caller must
 * not swap the list without telling the adapter.
 */
public class MyTopicListAdapter extends BaseAdapter {


       private long mSumTime;
       /**
        * Set at the start of each getView call to the holder of the row being bound. It has no
        * meaning between calls, and the listeners never read it.
        */
       private ViewHolder holder;
       /**
        * Holds the same reference the caller passed in. deleteTopic removes entries from it and
        * the praise callback writes praiseNum into it, so the caller sees both changes.
        */
       private List<ItemBean> mDataList;
       private LayoutInflater mLayoutInflater;
       /**
        * One Volley queue used for the praise and delete POSTs and for every thumbnail ImageLoader
        * built in getView.
        */
       private RequestQueue mQueue;
       private Context context;
       /**
        * Gets a message with what = 1 after each praise response whose code is "200", so its owner
        * can redraw with the new count.
        */
       private Handler mHandler ;
       /**
        * The context is used for inflation, resources, dialogs, toasts, preferences and
        * startActivity. Because activities are started from it directly, it should be an Activity
        * context.
        */
       public MyTopicListAdapter(Context context, List<ItemBean> list,RequestQueue mQueue,Handler mHandler) {
              mLayoutInflater = LayoutInflater.from(context);
              this.mDataList = list;
              this.mQueue = mQueue;
              this.context = context;
              this.mHandler = mHandler;
       }

       @Override
       public int getCount() {
              // The row count follows the live list, so it drops right after deleteTopic removes
              // an entry.
              return this.mDataList.size();
       }

       @Override
       public Object getItem(int position) {
              return this.mDataList.get(position);
       }

       @Override
       public long getItemId(int position) {
              // The id is the list index, not a topic id. After a delete, each later row's id
              // moves down by one.
              return position;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {

          // A new row gets its views looked up once and stored in a ViewHolder. A recycled row
          // reuses the holder kept in its tag.
          if (convertView == null) {
              holder = new ViewHolder();
              // With a null root, the row's own layout parameters are not resolved against the
              // ListView parent.
              convertView = mLayoutInflater.inflate(R.layout.my_social_zone_lv_item,
                          null);
                      holder.img = convertView.findViewById(R.id.niv_social_zone_image);
                      holder.title = convertView.findViewById(R.id.niv_social_zone_title);
                      holder.time = convertView.findViewById(R.id.niv_social_zone_time);
                      holder.content = convertView.findViewById(R.id.niv_social_zone_content);
                      holder.img1 = convertView.findViewById(R.id.niv_social_zone_image1);
                      holder.img2 = convertView.findViewById(R.id.niv_social_zone_image2);
                      holder.img3 = convertView.findViewById(R.id.niv_social_zone_image3);
                      holder.img4 = convertView.findViewById(R.id.niv_social_zone_image4);
                      holder.img5 = convertView.findViewById(R.id.niv_social_zone_image5);
                      holder.img6 = convertView.findViewById(R.id.niv_social_zone_image6);
                      holder.img7 = convertView.findViewById(R.id.niv_social_zone_image7);
                      holder.img8 = convertView.findViewById(R.id.niv_social_zone_image8);
                      holder.img9 = convertView.findViewById(R.id.niv_social_zone_image9);
               // These three layouts are the thumbnail grid rows: img1–3, img4–6 and img7–9. The
               // image checks below set their visibility.
               holder.llrow1 = (LinearLayout) convertView.findViewById(R.id.ll_social_zone_row1);
               holder.llrow2 = (LinearLayout) convertView.findViewById(R.id.ll_social_zone_row2);
               holder.llrow3 = (LinearLayout) convertView.findViewById(R.id.ll_social_zone_row3);
                      holder.praiseNum = convertView.findViewById(R.id.tv_my_social_zone_praiseNum);
                      holder.commentNum = convertView.findViewById(R.id.tv_my_social_zone_commentNum);
                      holder.llpraiseNum = convertView.findViewById(R.id.ll_my_social_zone_praiseNum);
                      holder.llcommentNum = convertView.findViewById(R.id.ll_my_social_zone_commentNum);
                      holder.llshare = convertView.findViewById(R.id.ll_my_social_zone_share);
                      holder.lldelete = convertView.findViewById(R.id.ll_delete);
                      holder.llBottom = convertView.findViewById(R.id.ll_bottom);
                      holder.llGood = convertView.findViewById(R.id.ll_isgood);
                      holder.tvIsGood = convertView.findViewById(R.id.tv_isgood);
              // Storing the holder in the tag is what lets the else branch below skip every
              // findViewById call when the row view is recycled.
              convertView.setTag(holder);
          } else {
                holder = (ViewHolder) convertView.getTag();
          }
              // Made final so the anonymous listeners below can capture the item bound at this
              // moment.
              final ItemBean bean = this.mDataList.get(position);
              // Deleting needs confirmation. Only "yes" calls deleteTopic, passing the topic id
              // and the position captured when the row was bound.
              holder.lldelete.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     AlertDialog.Builder builder = new AlertDialog.Builder(context);
                     builder.setTitle(context.getResources().getString(R.string.text_prompt));
                     builder.setMessage(context.getString(R.string.error_is_delete));
                     builder.setPositiveButton(context.getResources().getString(R.string.btn_yes), new
                             DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                     deleteTopic(bean.topicId,position);
                                 }
                             });
                     builder.setNegativeButton(context.getResources().getString(R.string.btn_no), new
                             DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                 }
                             });
                     // Cannot be cancelled, so the dialog closes only through its yes or no
                     // button, each of which dismisses it.
                     builder.setCancelable(false);
                     builder.create().show();
                 }
              });
              String imgUrl = "https://www.app.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid;
              LruImageCache.instance();
              // The avatar is the one image loaded with Glide. Its URL is the small-picture path
              // plus itemImageResid.
              Glide
              .with(context)
              .load(imgUrl)
              .into(holder.img);
              // Tapping the avatar opens the poster's home page. SINGLE_TOP reuses that activity
              // if it is already on top instead of stacking a second copy.
              holder.img.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        Intent intent = new Intent(context,HomepageActivity.class).putExtra("userId",bean.userId);
                      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                      context.startActivity(intent);
                  }
              });
              // A count of zero shows the text label instead of "0". For example, praiseNum 0
              // shows the good label, and praiseNum 3 shows "3".
              if (bean.praiseNum == 0){
                  holder.praiseNum.setText(context.getResources().getString(R.string.text_good));
              }else {
                  String pNum = Integer.toString(bean.praiseNum);
                  holder.praiseNum.setText(pNum);
              }
              if (bean.commentNum == 0){
                  holder.commentNum.setText(context.getResources().getString(R.string.text_comment));
              }else{
                   String cNum = Integer.toString(bean.commentNum);
                   holder.commentNum.setText(cNum);
              }
              // Opens the topic detail screen with option "comment", keyed by the topic id.
              holder.llcommentNum.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      Intent intent = new Intent(context,MyTopicDetail.class);
                      intent.putExtra("topicId",bean.topicId);
                      intent.putExtra("option","comment");
                      context.startActivity(intent);
                  }
              });
              // Opens the list of users who liked this topic. It sends the same "comment" option
              // extra as the detail screen.
              holder.llGood.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      Intent intent = new Intent(context,ClickLikeListActivity.class);
                      intent.putExtra("topicId",bean.topicId);
                      intent.putExtra("option","comment");
                      context.startActivity(intent);
                  }
              });
              // Sets up the share SDK on each tap, then fills the one-key share sheet with the
              // share URL, the large-picture URL of the main image and the post text.
              holder.llshare.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      ShareSDK.initSDK(context);
                      OnekeyShare oks = new OnekeyShare();
                      oks.setTitleUrl(bean.shareUrl);
                      oks.setTitle("来自世纪通的分享");
                      oks.setImageUrl("https://www.app.example/century/api/sys/picture/downloadBigPic/" + bean.itemImageResid);
                      oks.setText(bean.itemContent);
                      oks.setUrl(bean.shareUrl);
                      oks.show(context);
                  }
              });
              // Each thumbnail passes its own zero-based slot index (0 for img1 up to 8 for img9)
              // to showImage as the page the viewer opens on.
              holder.img1.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                              showImage(position,0);
                  }
              });
              holder.img2.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      showImage(position,1);
                  }
              });
              holder.img3.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      showImage(position,2);
                  }
              });
              holder.img4.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      showImage(position,3);
                  }
              });
              holder.img5.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      showImage(position,4);
                  }
              });
              holder.img6.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      showImage(position,5);
                  }
              });
              holder.img7.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      showImage(position,6);
                  }
              });
              holder.img8.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      showImage(position,7);
                  }
              });
              holder.img9.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      showImage(position,8);
                  }
              });
              // Toggles praise on the server. The reply's praiseSwitch tells whether the user now
              // likes the topic ("1") or no longer does ("0").
              holder.llpraiseNum.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v)
                  {
                      StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/century/app/topic/topicPraise",
                              new Response.Listener<String>() {
                                  @Override
                                  public void onResponse(String str) {
                                      try {
                                          // The body must be a JSON object with string fields code
                                          // and message. If either is missing, getString throws
                                          // JSONException, which the catch below turns into the
                                          // service-error toast.
                                          JSONTokener jsonTokener = new JSONTokener(str);
                                          JSONObject res = new JSONObject(jsonTokener);
                                          String code = res.getString("code");
                                          String Message1 = res.getString("message");
                                          // The status is compared as the string "200". On
                                          // success, data must hold praiseNum and praiseSwitch.
                                          if (code.equals("200")) {
                                              JSONObject data = res.getJSONObject("data");
                                              String praiseNum = data.getString("praiseNum");
                                              String praiseSwitch = data.getString("praiseSwitch");
                                              try{
                                                  // Writes the server's count into the list item. If
                                                  // the value is not an integer, the exception is
                                                  // printed and the old count stays.
                                                  mDataList.get(position).praiseNum = Integer.parseInt(praiseNum);
                                              }catch(NumberFormatException e){
                                                  e.printStackTrace();
                                              }
                                                // Sent for every "200" reply, even when the count
                                                // could not be parsed. A new Message is made on each
                                                // call because a Message cannot be sent twice.
                                                Message message = new Message();
                                                message.what = 1;
                                                mHandler.sendMessage(message);

                                              // A praiseSwitch value other than "1" or "0" shows
                                              // no toast, though the count has already been
                                              // updated.
                                              if(praiseSwitch.equals("1")){
                                                  Toast.makeText(context,context.getResources().getString(R.string.error_isgood_yes), Toast.LENGTH_LONG).show();
                                              }else if(praiseSwitch.equals("0")){
                                                  Toast.makeText(context, context.getResources().getString(R.string.error_isgood_no), Toast.LENGTH_LONG).show();
                                              }

                                          } else {
                                              // A code other than "200" shows the server's own
                                              // message text and leaves the list unchanged.
                                              Toast.makeText(context, Message1, Toast.LENGTH_LONG).show();
                                          }
                                      } catch (JSONException e) {
                                          e.printStackTrace();
                                          Toast.makeText(context, context.getResources().getString(R.string.error_service), Toast.LENGTH_LONG).show();
                                      }
                                  }
                              }, new Response.ErrorListener() {// 网络错误时的处理
                          @Override
                          public void onErrorResponse(VolleyError volleyError) {
                              // Volley calls this for transport failures and non-2xx HTTP
                              // statuses. Only a generic network toast is shown.
                              Toast.makeText(context, context.getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
                          }
                      }) {// 提交表单的管理
                          @Override // 这个方法返回的map将被用来请求参数。
                          protected Map<String, String> getParams()
                                  throws AuthFailureError {
                              // The form body is loginId, the userId stored in the private
                              // preferences (an empty string if none is stored), and topicSysId,
                              // the captured bean's topic id.
                              SharedPreferences sharedPreferences = context.getSharedPreferences("Sjt", Context.MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
                              String  userId = sharedPreferences.getString("userId","");
                              Map<String, String> map = new HashMap<String, String>();
                              map.put("loginId",userId );
                              map.put("topicSysId", bean.topicId);

                              return map;
                          }
                          @Override
                          public Map<String, String> getHeaders() throws AuthFailureError {

                                 SharedPreferences sharedPreferences = context.getSharedPreferences("Sjt", Context.MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
                                 String cookie = sharedPreferences.getString("cookie", "");
                                 String rememberMeValue = sharedPreferences.getString("rememberMe", "");
                                 HashMap<String, String> localHashMap = new HashMap();
                                 // Joins the stored cookie and rememberMe values with ";" into one
                                 // Cookie header. For example, "a=1" and "b=2" give "a=1;b=2", and
                                 // when neither is stored the header is just ";".
                                 cookie = cookie + ";" + rememberMeValue;
                                 localHashMap.put("Cookie", cookie);

                              return localHashMap;
                          }
                      };
                      mQueue.add(stringRequest);
                  }
              });
             // Empty slots hold the string "null", not a Java null. A real null field would throw
             // NullPointerException here. The three checks that touch rows (slots 1, 4 and 7) run
             // in that order, and later ones override earlier ones. For example, with slots 1–5
             // filled, slot 1 shows all rows, slot 4 keeps rows 2 and 3 shown, and slot 7 hides
             // row 3.
             if(bean.itemImageResid1.equals("null")){
                   holder.llrow1.setVisibility(View.GONE);
                   holder.llrow2.setVisibility(View.GONE);
                   holder.llrow3.setVisibility(View.GONE);
                   holder.img1.setVisibility(View.GONE);
             }else{
                   holder.llrow1.setVisibility(View.VISIBLE);
                   holder.llrow2.setVisibility(View.VISIBLE);
                   holder.llrow3.setVisibility(View.VISIBLE);
                   holder.img1.setVisibility(View.VISIBLE);
                   // The placeholder shows until the download finishes, and again whenever a
                   // recycled view starts a new URL.
                   holder.img1.setDefaultImageResId(R.mipmap.picture_defualt);
                   String imgUrl1 = "https://www.app.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid1;
                   LruImageCache lruImageCache1 = LruImageCache.instance();
                   // Each slot builds its own ImageLoader, but all of them share the LruImageCache
                   // singleton, so a repeat URL is served from memory.
                   ImageLoader mImageLoader1 = new ImageLoader(mQueue, lruImageCache1);
                   holder.img1.setImageUrl(imgUrl1,mImageLoader1);
             }
            // Both branches set visibility on every bind. A recycled row may come with this view
            // hidden or shown from the item it showed before.
            if(bean.itemImageResid2.equals("null")){
                   holder.img2.setVisibility(View.GONE);
              }else{
                   holder.img2.setVisibility(View.VISIBLE);
                   holder.img2.setDefaultImageResId(R.mipmap.picture_defualt);
                   String imgUrl2 = "https://www.app.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid2;
                   LruImageCache lruImageCache2 = LruImageCache.instance();
                   ImageLoader mImageLoader2 = new ImageLoader(mQueue, lruImageCache2);
                   holder.img2.setImageUrl(imgUrl2,mImageLoader2);
              }
              if(bean.itemImageResid3.equals("null")){
                     holder.img3.setVisibility(View.GONE);
              }else{
                     holder.img3.setVisibility(View.VISIBLE);
                     holder.img3.setDefaultImageResId(R.mipmap.picture_defualt);
                     String imgUrl3 = "https://www.app.example/century/api/sys/picture/downloadBigPic/" + bean.itemImageResid3;
                     LruImageCache lruImageCache3 = LruImageCache.instance();
                     ImageLoader mImageLoader3 = new ImageLoader(mQueue, lruImageCache3);
                     holder.img3.setImageUrl(imgUrl3,mImageLoader3);           
              }
              // Slot 4 decides rows 2 and 3 together, overriding whatever slot 1 set. If slot 1 is
              // empty but slot 4 is filled, rows 2 and 3 are shown again.
              if(bean.itemImageResid4.equals("null")){
                 holder.llrow2.setVisibility(View.GONE);
                 holder.llrow3.setVisibility(View.GONE);
                 holder.img4.setVisibility(View.GONE);
              }else{
                 holder.llrow2.setVisibility(View.VISIBLE);
                 holder.llrow3.setVisibility(View.VISIBLE);
                 holder.img4.setVisibility(View.VISIBLE);
                 holder.img4.setDefaultImageResId(R.mipmap.picture_defualt);
                 String imgUrl4 = "https://www.app.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid4;
                 LruImageCache lruImageCache4 = LruImageCache.instance();
                 ImageLoader mImageLoader4 = new ImageLoader(mQueue, lruImageCache4);
                 holder.img4.setImageUrl(imgUrl4,mImageLoader4);
              }
            if(bean.itemImageResid5.equals("null")){
                 holder.img5.setVisibility(View.GONE);
            }else{
                 holder.img5.setVisibility(View.VISIBLE);
                 holder.img5.setDefaultImageResId(R.mipmap.picture_defualt);
                 String imgUrl5 = "https://www.app.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid5;
                 LruImageCache lruImageCache5 = LruImageCache.instance();
                 ImageLoader mImageLoader5 = new ImageLoader(mQueue, lruImageCache5);
                 holder.img5.setImageUrl(imgUrl5,mImageLoader5);
            }
            if(bean.itemImageResid6.equals("null")){
                 holder.img6.setVisibility(View.GONE);
            }else{
                 holder.img6.setVisibility(View.VISIBLE);
                 holder.img6.setDefaultImageResId(R.mipmap.picture_defualt);
                 String imgUrl6 = "https://www.app.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid6;
                 LruImageCache lruImageCache6 = LruImageCache.instance();
                 ImageLoader mImageLoader6 = new ImageLoader(mQueue, lruImageCache6);
                 holder.img6.setImageUrl(imgUrl6,mImageLoader6);
            }
            // Slot 7 has the last word on row 3. It shows the row only when a seventh image
            // exists.
            if(bean.itemImageResid7.equals("null")){
                 holder.llrow3.setVisibility(View.GONE);
                 holder.img7.setVisibility(View.GONE);
            }else {
                 holder.llrow3.setVisibility(View.VISIBLE);
                 holder.img7.setVisibility(View.VISIBLE);
                 holder.img7.setDefaultImageResId(R.mipmap.picture_defualt);
                 String imgUrl7 = "https://www.app.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid7;
                 LruImageCache lruImageCache7 = LruImageCache.instance();
                 ImageLoader mImageLoader7 = new ImageLoader(mQueue, lruImageCache7);
                 holder.img7.setImageUrl(imgUrl7,mImageLoader7);
            }
            // Slots 8 and 9 change only their own view. Whether their row shows was already
            // settled by slots 1, 4 and 7.
            if(bean.itemImageResid8.equals("null")){
                 holder.img8.setVisibility(View.GONE);
            }else{
                 holder.img8.setVisibility(View.VISIBLE);
                 holder.img8.setDefaultImageResId(R.mipmap.picture_defualt);
                 String imgUrl8 = "https://www.app.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid8;
                 LruImageCache lruImageCache8 = LruImageCache.instance();
                 ImageLoader mImageLoader8 = new ImageLoader(mQueue, lruImageCache8);
                 holder.img8.setImageUrl(imgUrl8,mImageLoader8);
            }
            if(bean.itemImageResid9.equals("null")){
                 holder.img9.setVisibility(View.GONE);
            }else{
                 holder.img9.setVisibility(View.VISIBLE);
                 holder.img9.setDefaultImageResId(R.mipmap.picture_defualt);
                 String imgUrl9 = "https://www.app.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid9;
                 LruImageCache lruImageCache9 = LruImageCache.instance();
                 ImageLoader mImageLoader9 = new ImageLoader(mQueue, lruImageCache9);
                 holder.img9.setImageUrl(imgUrl9,mImageLoader9);
            }
            holder.title.setText(bean.itemTitle);
            holder.time.setText(bean.itemTime);
            String textContent = bean.itemContent;
            // Matches a "[" followed by two or three characters other than line breaks and a "]".
            // Each match becomes the literal "[表情]", so "hi[ab]x[abcd]" becomes "hi[表情]x[abcd]".
            String regularStr = "\\[.{2,3}\\]";
            textContent = textContent.replaceAll(regularStr, "[表情]");
            holder.content.setText(textContent);

              return convertView;
       }

       /**
        * 删除话题接口
        */
    private void deleteTopic(String topicId,int position) {
        // The progress dialog opened here is closed on every path below: a parsed reply, a JSON
        // error, or a network error.
        TipUtil.openProgressDialog("世纪通",context.getResources().getString(R.string.error_please_waitting), context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/century/app/topic/deleteTopic",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TipUtil.log("删除话题接口成功返回", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // Only a "200" reply changes the list. The item at the captured
                            // position is removed and the adapter redrawn. Then the static handler
                            // of SocialTabSquareFragment gets what = 2 so the square tab can
                            // react.
                            if (code.equals("200")) {
                                TipUtil.closeProgressDialog();
                                mDataList.remove(position);
                                notifyDataSetChanged();
                                Message msg = new Message();
                                msg.what = 2;
                                SocialTabSquareFragment.mHandler.sendMessage(msg);
                                TipUtil.showToast(message, context, 1);
                            } else {
                                TipUtil.showToast(message, context, 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TipUtil.showToast(context.getResources().getString(R.string.error_service), context, 1);
                        }
                        // Runs after both the success and the failure branch. On success the
                        // dialog is closed a second time here, after the earlier close in the
                        // "200" branch.
                        TipUtil.closeProgressDialog();
                    }
                }, new Response.ErrorListener() {// 网络错误时的处理
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TipUtil.showToast(context.getResources().getString(R.string.error_network), context, 1);
                TipUtil.closeProgressDialog();
            }
        }) {// 提交表单的管理
            @Override // 这个方法返回的map将被用来请求参数。
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // The delete form sends the stored userId as loginId and the topic id under the
                // key sysId, not topicSysId as the praise request does.
                Map<String, String> map = new HashMap<String, String>();
                SharedPreferences sharedPreferences = context.getSharedPreferences("Sjt", Context.MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
                String userId = sharedPreferences.getString("userId", "");
                map.put("loginId", userId);
                map.put("sysId", topicId);
                return map;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences sharedPreferences = context.getSharedPreferences("Sjt", Context.MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
                String cookie = sharedPreferences.getString("cookie", "");
                String rememberMeValue = sharedPreferences.getString("rememberMe","");
                HashMap<String, String> localHashMap = new HashMap();
                // Builds the same ";"-joined Cookie header as the praise request, read fresh from
                // preferences each time the request runs.
                cookie = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookie);
                return localHashMap;
            }
        };
        mQueue.add(stringRequest);

    }

    /**
     * Builds full-size URLs for one item and opens the picture viewer on page dot. The array
     * length is the count of filled slots, and entry i takes slot i+1. For example, with slots 1–3
     * filled the array is [big1, big2, big3], and tapping img2 opens page 1. Entries match the
     * thumbnails only when the filled slots start at slot 1 with no gaps.
     */
    private void showImage(int position,int dot) {
              String[] imageUrls = new String[pictureSize(position)];
              // pictureSize is called again on each pass, so the bound is recounted from the list
              // each time. The list must not change while the array is being built.
              for (int i = 0; i < pictureSize(position); i++) {
                  if(i == 0){
                      imageUrls[i] = "https://www.app.example/century/api/sys/picture/downloadBigPic/" + mDataList.get(position).itemImageResid1;
                  }
                  if(i == 1){
                      imageUrls[i] = "https://www.app.example/century/api/sys/picture/downloadBigPic/" + mDataList.get(position).itemImageResid2;
                  }
                  if(i == 2){
                      imageUrls[i] = "https://www.app.example/century/api/sys/picture/downloadBigPic/" + mDataList.get(position).itemImageResid3;
                  }
                  if(i == 3){
                      imageUrls[i] = "https://www.app.example/century/api/sys/picture/downloadBigPic/" + mDataList.get(position).itemImageResid4;
                  }
                  if(i == 4){
                      imageUrls[i] = "https://www.app.example/century/api/sys/picture/downloadBigPic/" + mDataList.get(position).itemImageResid5;
                  }
                  if(i == 5){
                      imageUrls[i] = "https://www.app.example/century/api/sys/picture/downloadBigPic/" + mDataList.get(position).itemImageResid6;
                  }
                  if(i == 6){
                      imageUrls[i] = "https://www.app.example/century/api/sys/picture/downloadBigPic/" + mDataList.get(position).itemImageResid7;
                  }
                  if(i == 7){
                      imageUrls[i] = "https://www.app.example/century/api/sys/picture/downloadBigPic/" + mDataList.get(position).itemImageResid8;
                  }
                  if(i == 8){
                      imageUrls[i] = "https://www.app.example/century/api/sys/picture/downloadBigPic/" + mDataList.get(position).itemImageResid9;
                  }
              }
            // The extra keys "defaultPostion" and "pictureViewerDatasource" must match, spelling
            // included, the keys ZonePictureActivity reads.
            Intent intent = new Intent(context, ZonePictureActivity.class);
              intent.putExtra("defaultPostion", dot);
              intent.putExtra("pictureViewerDatasource", imageUrls);
              context.startActivity(intent);
    }

    /**
     * Caches the row's child views so a recycled row is rebound without new lookups. It is static,
     * so it holds no reference to the adapter.
     */
    private static class ViewHolder {
              public RoundedImageView img;
              public TextView title, time;
              public TextView content;
              public NetworkImageView img1;
              public NetworkImageView img2;
              public NetworkImageView img3;
              public NetworkImageView img4;
              public NetworkImageView img5;
              public NetworkImageView img6;
              public NetworkImageView img7;
              public NetworkImageView img8;
              public NetworkImageView img9;
              public LinearLayout llrow1;
              public LinearLayout llrow2;
              public LinearLayout llrow3;
              public TextView praiseNum;
              public TextView commentNum;
              public LinearLayout llpraiseNum;
              public LinearLayout llcommentNum;
              public LinearLayout llshare;
              public LinearLayout lldelete;
              public LinearLayout llBottom;
              public LinearLayout llGood;
              public TextView tvIsGood;


       }

   /**
    * Counts how many of the nine image slots of the item hold something other than the string
    * "null". For example, slots 1–4 filled and 5–9 "null" give 4. The result, 0 to 9, sizes the
    * viewer's URL array in showImage.
    */
   private int pictureSize(int position){
              int i = 0;
              if(!mDataList.get(position).itemImageResid1.equals("null")){
                  i++;
              }
              if(!mDataList.get(position).itemImageResid2.equals("null")){
                  i++;
              }
              if(!mDataList.get(position).itemImageResid3.equals("null")){
                  i++;
              }
              if(!mDataList.get(position).itemImageResid4.equals("null")){
                  i++;
              }
              if(!mDataList.get(position).itemImageResid5.equals("null")){
                  i++;
              }
              if(!mDataList.get(position).itemImageResid6.equals("null")){
                  i++;
              }
              if(!mDataList.get(position).itemImageResid7.equals("null")){
                  i++;
              }
              if(!mDataList.get(position).itemImageResid8.equals("null")){
                  i++;
              }
              if(!mDataList.get(position).itemImageResid9.equals("null")){
                  i++;
              }
              return i;
   }
}
