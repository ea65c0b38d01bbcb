/*
 * A profile-editing screen: it loads the saved user profile from the "Sjt" shared preferences into
 * views, lets the user change nickname, gender, birthday and avatar, and posts the result to the
 * server with Volley. The avatar path runs headImageEvent, then onActivityResult (request 1 or 2),
 * then startPhotoZoom, then onActivityResult (request 4), then setPicToView, then upLoadImage.
 * That last step stores the server's picture id in image, which saveUserInfo sends later. The
 * fields gender, birthday, nickName and image are set from preferences, changed by listeners and
 * read when the request is built. The one request queue is created in onCreate and stopped in
 * onDestroy.
 */
package com.bradanor.sjt.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.network.ResponseListener;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.CompressUtil;
import com.bradanor.sjt.util.Constant;
import com.bradanor.sjt.util.TipUtil;
import com.bradanor.sjt.util.UploadApi;
import com.easemob.easeui.widget.EaseTitleBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MydataActivity extends BaseActivity {

    private TextView tvBirthday;
    private RadioGroup raGroup;// 性别多选组件
    private RadioButton tbMale;// 性别Male
    private RadioButton tbFemale;// 性别Female
    private EditText tvNickName;//昵称
    private TextView tvWhatsUp;//个性签名
    /**
     * Overwritten from the tvBirthday text before validation and again in getParams, so the
     * visible text is what gets sent.
     */
    private String birthday = "";// 生日
    /**
     * Holds "M" or "F" once showLoginContent has run; the radio listener keeps it in step with the
     * checked button.
     */
    private String gender = "";// 性别
    private String nickName = "";// 昵称
    private String whatsUp ;
    /**
     * Server-side picture id of the avatar. It starts from preferences and is replaced by the
     * sysId returned by a successful upload; a failed upload leaves the previous id in place.
     */
    private String image = "";//头像
    private String tname = "";//真实姓名
    private EaseTitleBar titleBar;
    private Calendar calendar;
    private TextView t_dataname, t_aphome;
    private String aphome;
    private ProgressDialog dialog;
    private LinearLayout layoutAddress, layoutEWnumber, layout_GXQM;

    private ImageView ivCamera, ivGallery;
    /**
     * File URI the camera writes to; after request 1 it is passed on to the crop step.
     */
    private Uri imageUri;
    /**
     * Empty until the camera is launched; request 1 is only handled when a path has been recorded
     * here.
     */
    private String localCameraPath = "";//拍照路径
    private ImageView ciHeadimage;
    private Bitmap centerBmp;
    /**
     * Shared by saveUserInfo and the upload call, and stopped in onDestroy.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sjt_me_data_avtivity);
        // The queue must exist before any save or upload can be queued.
        mQueue = Volley.newRequestQueue(this);
        // initViews must run first, because initEvents and showLoginContent dereference the view
        // fields it fills.
        initViews();
        initEvents();
        showLoginContent();
    }

    /**
     * Looks up every view this screen uses; nothing is bound to data here.
     */
    private void initViews() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        // 获取性别单选的Group组件，以及默认选中的单选按钮
        raGroup = (RadioGroup) findViewById(R.id.rg_activity_login_ragroup);
        tbMale = (RadioButton) findViewById(R.id.rb_ragroup_m);
        tbFemale = (RadioButton) findViewById(R.id.rg_ragroup_f);
        // 昵称、生日、头像、真实姓名、手机号
        tvNickName = (EditText) findViewById(R.id.t_name);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        ciHeadimage = (ImageView) findViewById(R.id.me_touxiang_image);// 头像
        t_dataname = (TextView) findViewById(R.id.t_dataname);// 真实姓名
        t_aphome = (TextView) findViewById(R.id.t_aphome);

        layoutAddress = (LinearLayout) findViewById(R.id.layout_addressmanage);//地址管理
        layoutEWnumber = (LinearLayout) findViewById(R.id.layout_ewmnumber);//我的二维码
        tvWhatsUp = (TextView) findViewById(R.id.tv_whatsup);//个性签名
        layout_GXQM = (LinearLayout) findViewById(R.id.layout_gxqm);//个性签名跳转布局
    }

    /**
     * Registers click handlers and shows the real name. onResume calls this again, so the
     * listeners are set anew and the stored name is re-read each time the screen returns.
     */
    private void initEvents() {
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setRightImageResource(R.mipmap.btn_save);
        // The save button in the title bar goes through saveInfo's validation before any request
        // is made.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 添加性别的选中事件
        calendar = Calendar.getInstance();

        // Any checked id other than the male button yields "F".
        raGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 设置性别参数传递
                if (checkedId == R.id.rb_ragroup_m) {
                    gender = "M";
                } else {
                    gender = "F";
                }
            }
        });
        //地址管理
        layoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MydataActivity.this, AddressManageActivity.class);
                startActivity(intent);
            }
        });
        //二维码跳转
        layoutEWnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MydataActivity.this, MyQRRecordActivity.class);
                startActivity(intent);
            }
        });
        //获取真实姓名，来自实名认证接口
        SharedPreferences settings = getSharedPreferences("Sjt", MODE_PRIVATE);
        tname = settings.getString("name","");
        String isRealName = settings.getString("isRealName", "");
        // The name is shown only when isRealName is exactly "1"; any other value, including a
        // missing key, leaves the field blank.
        if (isRealName.equals("1")) {
            t_dataname.setText(tname);
        } else {
            t_dataname.setText("");
        }


        layout_GXQM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MydataActivity.this,EditAutographActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens a chooser with gallery, camera and cancel buttons; the View argument is not used.
     */
    public void headImageEvent(View v) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.choose_photo_type_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.tab_set_head));
        builder.setView(contentView);
        ivGallery = (ImageView) contentView.findViewById(R.id.iv_choose_photo_type_gallery);
        ivCamera = (ImageView) contentView.findViewById(R.id.iv_choose_photo_take_camera);
        // The dialog is not cancelable, so it closes only through one of the three buttons, each
        // of which dismisses it first.
        final AlertDialog dialog = builder.show();
        // 选择本地照片
        ivGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent;
                // Below KitKat a generic image GET_CONTENT is used; otherwise ACTION_PICK on the
                // external image store. Either way the result arrives as request code 2.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(intent, 2);
            }
        });
        // 拍照获取图片
        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(Constant.CAMERA_PICTURE_PATH);
                // The camera directory is created if missing, so the camera app can write the
                // file.
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name is the current time in milliseconds, for example 1712345678901.jpg, so
                // each shot gets a new file.
                File imageFile = new File(file, String.valueOf(System.currentTimeMillis()) + ".jpg");
                // Both the path and the URI are kept in fields, because onActivityResult runs
                // later and has only these to find the photo.
                localCameraPath = imageFile.getPath();
                imageUri = Uri.fromFile(imageFile);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, 1);
            }
        });
        // 取消按钮点击
        Button btn_Cancel = (Button) contentView.findViewById(R.id.btn_choose_photo_type_cancel);
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes used here are 1 for the camera, 2 for the gallery and 4 for the crop
        // result.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (!localCameraPath.equals("")) {
                        Bitmap bitmap = CompressUtil.compressImg(localCameraPath);
                        centerBmp = CompressUtil.centerSquareScaleBitmap(bitmap, 256);
                        // The crop step gets the camera file's URI, not the compressed bitmap.
                        startPhotoZoom(imageUri);
                    }
                }
                break;
            case 2:// 选择图片
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The DATA column of the picked content URI gives a file path for
                        // compression. If that column is absent or the cursor is empty, the path
                        // is null and a toast ends the handling.
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        String localSelectPath = idx >= 0 && cursor.moveToFirst() ? cursor.getString(idx) : null;
                        cursor.close();
                        // The literal text "null" is treated the same as a missing path.
                        if (localSelectPath == null || localSelectPath.equals("null")) {
                            TipUtil.showToast(getResources().getString(R.string.error_cancel_sending), this);
                            return;
                        }
                        // The result code is only checked after the path lookup, so a cancelled
                        // pick with a non-null URI still queries the resolver.
                        if (resultCode == RESULT_OK) {
                            if (!localSelectPath.equals("")) {
                                Bitmap bitmap = CompressUtil.compressImg(localSelectPath);
                                centerBmp = CompressUtil.centerSquareScaleBitmap(bitmap, 256);
                                startPhotoZoom(uri);
                            }
                        }
                    }
                }
                break;
            case 4:
                if (data != null) {
                    // The crop intent asked for return-data, so the cropped bitmap travels in the
                    // result extras.
                    setPicToView(data);
                }
                break;
        }
    }

    /**
     * Checks nickname, then gender, then birthday; the first failure shows a toast and nothing is
     * sent. The placeholder "未填写" counts as empty.
     */
    public void saveInfo() {
        // 校验输入后保存用户信息
        nickName = tvNickName.getText().toString();
        birthday = tvBirthday.getText().toString();

        if (nickName == null || nickName.equals("") || nickName.equals("未填写")) {
            TipUtil.showToast(getResources().getString(R.string.enter_nickname), this, 1);

        } else if (gender == null || gender.equals("") || gender.equals("未填写")) {
            TipUtil.showToast(getResources().getString(R.string.enter_gender), this, 1);

        } else if (birthday == null || birthday.equals("") || birthday.equals("未填写")) {
            TipUtil.showToast(getResources().getString(R.string.enter_birthday), this, 1);
        } else {
            // Reached only when all three fields are non-empty.
            saveUserInfo();
        }
    }

    /**
     * Uploads the cropped avatar under a progress dialog. On code "200" only the image field
     * changes; the profile is saved later, when the user presses save.
     */
    private void upLoadImage(Bitmap photo) {
        TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting), this);
        UploadApi.uploadImg(photo, new ResponseListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.closeProgressDialog();
                TipUtil.log("上传图片接口失败返回", error.getLocalizedMessage(), 1);
                TipUtil.showToast(getResources().getString(R.string.error_network), MydataActivity.this, 1);
            }

            @Override
            public void onResponse(Object response) {
                TipUtil.closeProgressDialog();
                TipUtil.log("上传图片接口成功返回", response.toString(), 1);

                try {
                    // The listener's response is cast to String before parsing.
                    JSONTokener jsonParser = new JSONTokener((String) response);
                    JSONObject res = new JSONObject(jsonParser);
                    String code = res.getString("code");
                    if (code.equals("200")) {
                        JSONObject data = res.getJSONObject("data");
                        image = data.getString("sysId");
                    } else {
                        String message = res.getString("message");
                        Toast.makeText(MydataActivity.this, getResources().getString(R.string.error_upload_failed) + message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mQueue);
    }

    // 保存用户信息接口
    private void saveUserInfo() {

        TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting), this);

        // A form POST; Volley calls getParams and getHeaders below when it builds the request body
        // and headers.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/century/app/sys/user/updateDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            TipUtil.log("保存用户信息接口成功返回", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // On code "200" the views are read again and the fields are written to
                            // preferences, so later screens see the new profile. The helper
                            // refresh runs before the screen finishes.
                            if (code.equals("200")) {
                                nickName = tvNickName.getText().toString();
                                birthday = tvBirthday.getText().toString();

                                SharedPreferences settings = getSharedPreferences("Sjt", MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("birthday", birthday.trim());
                                editor.putString("nickName", nickName.trim());
                                editor.putString("gender", gender.trim());
                                editor.putString("image", image.trim());

                                // commit writes synchronously, so the values are stored before
                                // finish is called.
                                editor.commit();
                                SjtHelper.getInstance().GetMyEaseData();
                                finish();
                            } else {
                                // Any non-200 code shows the server's message and keeps the screen
                                // open.
                                TipUtil.showToast(message, MydataActivity.this, 1);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), MydataActivity.this, 1);
                        }
                        // Runs after both the success and the error branch inside onResponse, so
                        // the dialog closes either way.
                        TipUtil.closeProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only show a toast; the fields keep their edited values for a
                // retry.
                TipUtil.showToast(getResources().getString(R.string.error_network), MydataActivity.this, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                SharedPreferences settings = getSharedPreferences("Sjt", MODE_PRIVATE);
                String userId = settings.getString("userId", "");

                nickName = tvNickName.getText().toString();
                birthday = tvBirthday.getText().toString();

                map.put("image", image);
                map.put("gender", gender);
                map.put("birthday", birthday);
                map.put("nickName", nickName);
                map.put("loginId", userId);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences sharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String cookie = sharedPreferences.getString("cookie", "");
                String rememberMe = sharedPreferences.getString("rememberMe", "");
                HashMap<String, String> headers = new HashMap<String, String>();
                // The stored cookie and rememberMe values are joined with ";", so "a=1" and "b=2"
                // become "a=1;b=2"; with both values missing the header is just ";".
                cookie += ";" + rememberMe;
                headers.put("Cookie", cookie);// 添加头部cookie
                return headers;
            }
        };
        mQueue.add(stringRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers listeners and re-reads the real name. The signature is re-read so a value
        // written to preferences while another screen was on top shows on return.
        initEvents();
        tvWhatsUp.setText(getSharedPreferences("Sjt", MODE_PRIVATE).getString("whatsUp", ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen goes away.
        mQueue.stop();
    }


    /**
     * Fills the views from preferences and normalises gender to "M" or "F".
     */
    private void showLoginContent() {
        SharedPreferences settings = getSharedPreferences("Sjt", MODE_PRIVATE);
        birthday = settings.getString("birthday", "");
        String idCard = settings.getString("idCard", "");
        nickName = settings.getString("nickName", "");
        whatsUp = settings.getString("whatsUp", "");
        String name = settings.getString("name", "");
        String userId = settings.getString("userId", "");
        gender = settings.getString("gender", "");
        image = settings.getString("image", "");
        String isRealName = settings.getString("isRealName", "");
        String nativeAddr = settings.getString("nativeAddr", "");
        String mobile = settings.getString("mobile", "");

        // Any stored value other than "F", including empty, selects male and sets "M". Checking a
        // button also fires the group listener, which sets the same value.
        if (gender.equals("F")) {
            tbFemale.setChecked(true);
            gender = "F";
        } else {
            tbMale.setChecked(true);
            gender = "M";
        }

        if(!"".equals(image)) {
            // The avatar is fetched by appending the stored picture id to the download path; with
            // no id the layout's default image stays.
            Glide.with(this).load("https://www.app.example/century/api/sys/picture/downloadBigPic/" + image).into(ciHeadimage);
        }

        // An empty nickname shows the app_user string in the editable field, and that text would
        // be saved unless the user changes it.
        if (nickName.equals("")) {
            tvNickName.setText(getResources().getString(R.string.app_user));
        } else {
            tvNickName.setText(nickName);
        }

        if (mobile.equals("") || mobile == null) {
            t_aphome.setText(getResources().getString(R.string.error_is_null));
        } else {
            // Shows the first three and last four characters, so "13812345678" becomes "138 ****
            // 5678".
            t_aphome.setText(mobile.substring(0, 3) + " **** " + mobile.substring(mobile.length() - 4, mobile.length()));
        }
        if (birthday.equals("")) {
            // With no stored birthday a fixed date is shown, so birthday validation passes unless
            // the text is cleared.
            tvBirthday.setText("2016-01-01");
        } else {
            tvBirthday.setText(birthday);
        }
        if (!"".equals(whatsUp) && whatsUp != null) {
            tvWhatsUp.setText(whatsUp);
        }

    }

    /**
     * Shows the error_is_null text for an empty value, otherwise the value itself; the TextView
     * overload below does the same.
     */
    private void infoText(EditText view, String info) {
        if (info.equals("")) {
            view.setText(getResources().getString(R.string.error_is_null));
        } else {
            view.setText(info);
        }
    }

    private void infoText(TextView view, String info) {
        if (info.equals("")) {
            view.setText(getResources().getString(R.string.error_is_null));
        } else {
            view.setText(info);
        }
    }

    // 生日日期选择对话框
    public void showDateDialog(View v) {
        // Opens the picker on the current birthday text, falling back to today's date.
        DatePickerDialog date_dialog;
        String birth = tvBirthday.getText().toString().trim();
        if ("".equals(birth)) {
            date_dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            try {
                // The text is read by fixed positions as yyyy-MM-dd. For example, "2016-01-01"
                // gives 2016, month index 0 and day 1, because DatePicker months are zero-based.
                // Any parse or length error keeps today's values.
                String year_Str = birth.substring(0, 4);
                String mon_Str = birth.substring(5, 7);
                String day_Str = birth.substring(8, 10);
                y = Integer.parseInt(year_Str);
                m = Integer.parseInt(mon_Str) - 1;
                d = Integer.parseInt(day_Str);
            } catch (Exception ignored) {
            }
            date_dialog = new DatePickerDialog(this, dateListener, y, m, d);
        }
        date_dialog.show();
    }

    public void showIdentityInfo(View v) {
        Intent intent = new Intent();
        intent.setClass(this, IdentityInfoActivity.class);
        startActivity(intent);
    }

    // 生日日期选择监听对象
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        // 重写方法
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // 显示改变后的日期，月和日补足两位
            if (monthOfYear > 8) {
                // monthOfYear is zero-based, so values above 8 are months 10 to 12 and need no
                // leading zero; days above 9 need none either. For example, 1990 with month index
                // 2 and day 5 gives "1990-03-05".
                if (dayOfMonth > 9) {
                    birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                } else {
                    birthday = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                }
            } else {
                if (dayOfMonth > 9) {
                    birthday = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                } else {
                    birthday = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                }

            }
            // The padded form matches the fixed positions that showDateDialog parses.
            tvBirthday.setText(birthday);

        }
    };

    /**
     * Asks a crop activity for a square 1:1 cut scaled to 300 by 300 pixels. Because return-data
     * is set, the bitmap comes back in the result extras under request code 4.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);// 输出是X方向的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出X方向的像素
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 4);
    }

    /**
     * Scales the cropped bitmap to a 256-pixel centred square, shows it at once and starts the
     * upload; without extras nothing happens.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            photo = CompressUtil.centerSquareScaleBitmap(photo, 256);
            Drawable drawable = new BitmapDrawable(getResources(), photo);
            ciHeadimage.setImageDrawable(drawable);
            upLoadImage(photo);
        }
    }

    /**
     * Encodes the bitmap as PNG. PNG is lossless, so the quality argument of 100 has no effect on
     * the output.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
