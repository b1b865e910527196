/*
 * Shows the user's list of blocked numbers. It lets the user add an entry from the contacts picker
 * or by typing a number, and delete or copy an entry through a small popup. initView sets up a bus
 * subscription, the floating expandable selector and the list, shows the loading panel, then
 * attaches itself to the injected presenter and asks it for data. The presenter's answers arrive
 * through the BlackNameView callbacks showBlackNameList, showNoDataState and showLoadFailedState.
 * The rows live in blackNames, which the adapter is built with and which the callbacks and the
 * delete action change in place. The initial load, pull-to-refresh and a bus event of type 17 all
 * call presenter.initData.
 */
package com.welvelio.callshow.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelio.callshow.R;
import com.welvelio.callshow.ui.adapter.BlackNameAdapter;
import com.welvelio.callshow.ui.view.menuview.ExpandableSelector;
import com.welvelio.callshow.ui.view.xrecycleview.XRecyclerView;
import com.welvelio.callshow.util.CallBlockerManager;
import com.welvelio.callshow.util.Firebase;

import app.common.BaseFragment;
import app.common.ContactInfo;
import app.common.RxBus;
import app.common.BlackNamePresenter;
import app.common.BlackNameView;
import app.common.ExpandableItem;
import app.common.OnExpandableItemClickListener;
import app.common.DialogUtils;
import app.common.ThemeStatusEvent;
import app.common.ToastUtils;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class BlackNameFragment extends BaseFragment implements BlackNameView {


    @BindView(R.id.es_blackname)
    ExpandableSelector mEsBlackname;
    @BindView(R.id.xcv_blackname)
    XRecyclerView mXcvBlackname;
    @BindView(R.id.tv_nodata)
    TextView mTvNodata;
    @BindView(R.id.rl_loading)
    RelativeLayout mRlLoading;

    private BlackNameAdapter adapter;
    /**
     * Created once in initRecyclerView and handed to the adapter. Later code clears, refills or
     * removes from this same list object and never assigns a new one.
     */
    private List<ContactInfo> blackNames;


    /**
     * Filled by initializeInjector through the fragment component. initView and the refresh paths
     * check it for null before use.
     */
    @Inject
    public BlackNamePresenter presenter;
    @Inject
    public CallBlockerManager mCallBlockerManager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blackname;
    }


    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        Firebase.getInstance(getActivity()).logEvent("黑名单界面", "展示");
        // The subscription, selector and list are all set up before the presenter is attached, so
        // a data callback triggered by initData finds the adapter and blackNames already in place.
        subscribeRxEvents();
        initExpandableSelector();
        initRecyclerView();
        // The loading panel stays visible until one of the view callbacks hides it.
        mRlLoading.setVisibility(View.VISIBLE);
        mXcvBlackname.setVisibility(View.GONE);
        if (presenter != null) {
            presenter.attachView(this);//Presenter注入View(this)
            presenter.initData();
        }
    }

    /**
     * Only bus events of type 17 do anything here: they reload the list from the presenter, on the
     * main thread because of observeOn. Every other type falls to default and is ignored. Errors
     * are only printed. The subscription is handed to the base fragment through addSubscribe.
     */
    private void subscribeRxEvents() {
        //注册Rxbus事件
        addSubscribe(RxBus.getDefault().toObservable(ThemeStatusEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ThemeStatusEvent>() {
            @Override
            public void call(ThemeStatusEvent msgType) {
                switch (msgType.type) {
                    case 17:
                        Firebase.getInstance(getActivity()).logEvent("黑名单界面", "黑名单变化刷新数据");
                        if (presenter != null) {
                            presenter.initData();
                        }
                        break;
                    default:
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleError(throwable);  //异常错误处理
            }

            public void handleError(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }

    private void initRecyclerView() {
        // Keeps an existing list if there is one, so the adapter is never built with null.
        if (blackNames == null) {
            blackNames = new ArrayList<>();
        }
        // Only pull-to-refresh is used, so onLoadMore is left empty.
        mXcvBlackname.setLoadingMoreEnabled(false);//禁用加载更多
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mXcvBlackname.setLayoutManager(layoutManager);
        adapter = new BlackNameAdapter(getActivityContext(), mCallBlockerManager, blackNames, itemClickListener, getLayoutInflater());
        mXcvBlackname.setAdapter(adapter);
        mXcvBlackname.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state closes the selector if it is expanded, so its item
                // buttons do not stay open over a moving list.
                if (mEsBlackname.isExpanded()) mEsBlackname.collapse();
            }
        });
        mXcvBlackname.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole list. showBlackNameList and the other
                // callbacks end the refresh with refreshComplete.
                if (presenter != null) {
                    presenter.initData();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Opens a delete/copy menu just above the edit button that was tapped. position is the row
     * index captured when the popup opens, and both actions read blackNames at that index.
     */
    private void showEditPopup(View view, final int position) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_edit_blackname, null);
        // Measuring with UNSPECIFIED gives the content's natural size before it is shown, and that
        // size is needed to centre the popup over the button.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.findViewById(R.id.tv_edit_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Firebase.getInstance(getActivity()).logEvent("黑名单界面", "黑名单删除");
                // The presenter is told to delete first, then the row is dropped locally so the
                // screen updates without waiting for a reload. When this removes the last row, the
                // list is hidden and the empty-state text is shown instead of notifying the
                // adapter.
                ContactInfo blackName = blackNames.get(position);
                presenter.deleteBlackName(blackName);
                blackNames.remove(position);
                if (blackNames.size() > 0)
                    adapter.notifyDataSetChanged();
                else {
                    mXcvBlackname.setVisibility(View.GONE);
                    mTvNodata.setVisibility(View.VISIBLE);
                }
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_edit_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Firebase.getInstance(getActivity()).logEvent("黑名单界面", "黑名单复制");
                ContactInfo blackName = blackNames.get(position);
                String number = blackName.getNumber();
                // A blank number copies nothing, but the popup still closes.
                if (!TextUtils.isEmpty(number)){
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText(null, number);
                    if (cmb != null) cmb.setPrimaryClip(data);
                }
                popupWindow.dismiss();
            }
        });
        int[] location = new int[2];
        //相对屏幕的布局位置
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        view.getLocationOnScreen(location);
        // The popup is centred on the button, shifted left by 60 and raised its own height plus
        // 48. For example, a button at x 500 with width 100, a popup 200 wide, a button top at 800
        // and a popup 120 tall give x = 500 + 50 - 100 - 60 = 390 and y = 800 - 120 - 48 = 632.
        popupWindow.showAtLocation(view,
                Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - width / 2 - 60, location[1] - height - 48);
    }

    /**
     * Tapping a row does nothing. Only the row's edit button opens the popup.
     */
    BlackNameAdapter.OnItemClickListener itemClickListener = new BlackNameAdapter.OnItemClickListener() {
        public void onItemClick(View view, int position) {
        }

        @Override
        public void onEditClick(View view, int position) {
            Firebase.getInstance(getActivity()).logEvent("黑名单界面", "黑名单编辑");
            showEditPopup(view, position);
        }
    };

    /**
     * The selector reports clicks by index in the order the items are added here: 0 is the main
     * add button, 1 is the contacts-list item and 2 is the manual-input item. The main item sets
     * its icon with setMainIconRes, while the other two use setIconRes.
     */
    private void initExpandableSelector() {
        List<ExpandableItem> items = new ArrayList<>();

        ExpandableItem addItem = new ExpandableItem();
        addItem.setMainIconRes(R.mipmap.btn_add_number);
        addItem.setType(0);
        items.add(addItem);

        ExpandableItem contsctItem = new ExpandableItem();
        contsctItem.setIconRes(R.mipmap.btn_from_contactlist);
        contsctItem.setType(1);
        items.add(contsctItem);

        ExpandableItem input = new ExpandableItem();
        input.setIconRes(R.mipmap.btn_from_inoutnumber);
        input.setType(1);
        items.add(input);

        mEsBlackname.showExpandableItems(items);
        mEsBlackname.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
            @Override
            public void onExpandableItemClick(int i, View view) {
                // A click on the main button only collapses an open selector, and the switch does
                // nothing more for case 0. Items 1 and 2 start their flow and then collapse the
                // selector.
                if (i == 0)//点击主按钮
                {
                    if (mEsBlackname.isExpanded()) {
                        mEsBlackname.collapse();
                    }
                }
                switch (i) {
                    case 0://点击主按钮
                        break;
                    case 1:
                        Firebase.getInstance(getActivity()).logEvent("黑名单界面", "从系统通讯录添加黑名单");
                        pickContact();
                        mEsBlackname.collapse();
                        break;
                    case 2:
                        Firebase.getInstance(getActivity()).logEvent("黑名单界面", "手动输入号码添加黑名单");
                        showManualInputDialog();
                        mEsBlackname.collapse();
                        break;
                }
            }
        });
    }

    private void pickContact() {
        // Request code 0 is the value onActivityResult checks before handling the picked contact.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
    }


    /**
     * The dialog is built only while an activity is attached, because both the Dialog and the
     * inflater need its context.
     */
    private void showManualInputDialog() {
        if (getActivityContext() != null) {
            final Dialog dialog = new Dialog(getActivityContext(), R.style.dialog);
            dialog.setCanceledOnTouchOutside(true);
            View contentView = LayoutInflater.from(getActivityContext()).inflate(R.layout.dialog_add_black_input, null);
            final EditText input = contentView.findViewById(R.id.et_black_number);
            TextView ok = contentView.findViewById(R.id.tv_black_number_ok);
            TextView cancel = contentView.findViewById(R.id.tv_black_number_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Firebase.getInstance(getActivity()).logEvent("黑名单界面", "手动添加黑名单弹出框关闭");
                    dialog.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Firebase.getInstance(getActivity()).logEvent("黑名单界面", "确定手动添加黑名单");
                    String number = input.getText().toString();
                    // An empty entry shows a toast and leaves the dialog open. Any other text goes
                    // to the presenter as typed, with no stripping of symbols as in the contact
                    // path, and only then does the dialog close.
                    if (TextUtils.isEmpty(number)) {
                        ToastUtils.show(getString(R.string.input_phone));
                    } else {
                        ContactInfo blackName = new ContactInfo();
                        blackName.setNumber(number);
                        presenter.addBlackNumber(blackName);
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(contentView);
            dialog.show();
        }
    }


    @Override
    public void initializeInjector() {
        getFragmentComponent().inject(this);
    }


    public Context getActivityContext() {
        return getActivity();
    }


    @Override
    public void showBlackNameList(List<ContactInfo> blackNameList) {
        // A null or empty list only ends the refresh. The loading panel, visibility and old rows
        // stay as they were.
        mXcvBlackname.refreshComplete(0);
        if (blackNameList != null && blackNameList.size() > 0) {
            if (mXcvBlackname != null) mXcvBlackname.setVisibility(View.VISIBLE);
            if (mRlLoading != null) mRlLoading.setVisibility(View.GONE);
            if (mTvNodata != null) mTvNodata.setVisibility(View.GONE);
            // The rows are replaced inside blackNames rather than by assigning a new list, then
            // the adapter is told to redraw.
            blackNames.clear();
            blackNames.addAll(blackNameList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showNoDataState() {
        // Hides the loading panel and list and shows the empty-state text. showLoadFailedState
        // below ends in the same visible state.
        mXcvBlackname.refreshComplete(0);
        mRlLoading.setVisibility(View.GONE);
        mTvNodata.setVisibility(View.VISIBLE);
        mXcvBlackname.setVisibility(View.GONE);
    }

    @Override
    public void showLoadFailedState() {
        mXcvBlackname.refreshComplete(0);
        mXcvBlackname.setVisibility(View.GONE);
        mRlLoading.setVisibility(View.GONE);
        mTvNodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 0 is the picker's request code. A cancelled pick or a missing intent is ignored without
        // any message.
        if (Activity.RESULT_OK == resultCode && requestCode == 0 && intent != null) {
            Firebase.getInstance(getActivity()).logEvent("黑名单界面", "从系统联系人界面返回并携带数据");
            ContactInfo info = readContact(intent.getData());
            // A contact that could not be read, or an activity that has already gone, gets the
            // same generic toast.
            if (info != null && getActivity() != null) {
                addBlackNameFromContact(info);
            } else {
                ToastUtils.show("Please check your details contacts");
            }
        }
    }

    /**
     * Before asking for confirmation, the number is stripped of '*', '.', '-', spaces and
     * brackets. For example, "(123) 456-7890" becomes "1234567890", and a number made only of such
     * symbols ends up empty and gets the toast. The stripped string is used only for this
     * emptiness check.
     */
    private void addBlackNameFromContact(final ContactInfo info) {
        if (!TextUtils.isEmpty(info.getNumber())) {
            String phone = info.getNumber();
            phone = phone.replace("*", "").replace(".", "").replace("-", "").replace(" ", "").replace(")", "").replace("(", "");
            if (!TextUtils.isEmpty(phone)) {
                // The dialog shows info.getNumber() as read, which can be a ';'-joined list. On
                // confirm, the same unmodified info goes to the presenter, and cancel does
                // nothing.
                DialogUtils.showConfirmDialog(getActivity(), getString(R.string.add_number_toblack), info.getNumber(),
                        false, false, new DialogUtils.ConfirmCallback() {
                            @Override
                            public void confirm() {
                                Firebase.getInstance(getActivity()).logEvent("黑名单界面", "插入黑名单");
                                presenter.addBlackContact(info);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
            } else {
                ToastUtils.show("Please check your details contacts");
            }
        } else {
            ToastUtils.show("Please check your details contacts");
        }
    }


    /**
     * Reads the picked contact's name, then its phone rows, into a new ContactInfo. It returns
     * null when the first query gives no cursor or when any step throws, and the caller turns that
     * null into a toast.
     */
    private ContactInfo readContact(Uri contactData) {
        ContactInfo contact = null;
        Cursor cursor = null;
        Cursor pCursor = null;
        try {
            contact = new ContactInfo();
            ContentResolver cR = getActivityContext().getContentResolver();
            cursor = cR.query(contactData, null, null, null, null);
            if (null != cursor) {
                // Name and _ID come from the first row of the picked contact. The _ID selects that
                // contact's rows in the phone table.
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contact.setName(name);
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Each phone row found overwrites contactId, contactUri and numberType, so the
                // values from the last row are the ones kept.
                pCursor = cR.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
                if (pCursor != null && pCursor.moveToFirst()) {
                    do {
                        long contactid = pCursor.getLong(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        contact.setContactId(contactid);
                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                        String contactPrivacyUri = uri.toString();
                        contact.setContactUri(contactPrivacyUri);
                        // 查找名字的关联的电话号码
                        int phoneCount = pCursor.getInt(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

                        // When the flag read from the phone row is 0, no number is set here, and
                        // addBlackNameFromContact later refuses a contact with an empty number.
                        if (phoneCount > 0) {
                            // 得到手机号码
                            Cursor phones = getActivityContext().getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactid, null, null);
                            // All of the contact's numbers are joined with ';', e.g. "123;456;". A
                            // number already in the string is skipped.
                            if (phones != null && phones.moveToFirst()) {
                                String phone = "";
                                do {
                                    // Prefixing the built string with ';' lets the first stored
                                    // number match too. For example, with phone "123;" and the
                                    // number "123" seen again, ";123;" contains ";123;", so it is
                                    // skipped.
                                    if (!(";" + phone).contains(";" + phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + ";")) {
                                        phone += phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + ";";
                                    }
                                } while (phones.moveToNext());
                                contact.setNumber(phone);
                            }
                            if (phones != null) {
                                phones.close();
                            }
                        }
                        // "7" is kept if the type column can't be read.
                        String phoneType = "7";
                        try {
                            phoneType = pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        contact.setNumberType(phoneType);

                    } while (pCursor.moveToNext());
                    pCursor.close();
                }
                cursor.close();
            } else {
                // A null cursor for the picked URI yields null rather than a contact with no data.
                contact = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure during the queries discards the partly filled contact and returns null.
            contact = null;
        }
        return contact;
    }


}
