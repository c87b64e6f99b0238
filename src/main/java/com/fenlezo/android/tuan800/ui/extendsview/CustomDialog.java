/*
 * Builds bottom-anchored, screen-wide dialogs with an optional title, main and sub messages, sure
 * and cancel buttons, a checkbox row and a list of items. Builder setters only store values.
 * create inflates one layout, makes each section visible only when its content was supplied, and
 * wires clicks to the stored listeners. show reuses the dialog from the first create. Text and
 * visibility are fixed when create runs, while the button and item listeners and the
 * checked-colour flag are read from the builder's fields at click or draw time.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.utils.StringUtils;

public class CustomDialog extends Dialog {

  /**
   * Uses the Dialog default theme; Builder.create uses the themed constructor below with
   * custom_dialog_style instead.
   */
  public CustomDialog(Context context) {
    super(context);
  }

  public CustomDialog(Context context, int theme) {
    super(context, theme);
  }

  /**
   * Runs when the dialog is first shown, after create has already set its content view. The window
   * placement applies to any CustomDialog, built by the Builder or not.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    layoutParams.gravity = Gravity.BOTTOM;
    Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
    layoutParams.width = d.getWidth(); // 宽度为充满屏幕
    layoutParams.windowAnimations = R.style.filter_dialog_animation; // 添加动画
    getWindow().setAttributes(layoutParams);
  }

  /**
   * Setters return the builder for chaining, except setItemCheckedByDefBG, which returns nothing.
   */
  public static class Builder {
    private Context mContext;
    private String mMessage;
    private String mSubMessage;
    private String mTitle;
    private CharSequence[] mItems;
    private String mSureBtnContent;
    private String mCancelBtnContent;
    private boolean mCancelable;
    /**
     * Caller-supplied adapter; when both it and mItems are set, createListView uses this one.
     */
    private ArrayListAdapter mAdapter;
    private CustomDialog mDialog;
    /**
     * Shared by both setItems overloads and setAdapter, so whichever is called last sets it.
     */
    private DialogInterface.OnClickListener mOnClickListener;
    private DialogInterface.OnClickListener sureBtnClickListener;
    private DialogInterface.OnClickListener cancelBtnClickListener;
    /**
     * Position of the last clicked list item. It starts at 0, so with the checked-colour flag on,
     * the first item shows orange-red before any click.
     */
    private int mChecked;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private String mCheckBoxContent;
    private CompoundButton.OnCheckedChangeListener mCheckedListener;
    /**
     * When true, DialogAdapter colours the item at mChecked differently from the rest; when false,
     * the row layout's text colour is left alone.
     */
    private boolean isItemCheckedBgByDef;
    /**
     * Set only by createListView, so getListView returns null until create runs with items or an
     * adapter.
     */
    private ListView mListView;

    public Builder(Context context) {
      mContext = context;
    }

    public ListView getListView() {
      return mListView;
    }

    public Builder setMessage(String message) {
      mMessage = message;
      return this;
    }

    public Builder setSubMessage(String subMessage) {
      mSubMessage = subMessage;
      return this;
    }

    public Builder setTitle(String title) {
      mTitle = title;
      return this;
    }

    public void setItemCheckedByDefBG(boolean isItemCheckedBgByDef) {
      this.isItemCheckedBgByDef = isItemCheckedBgByDef;
    }

    public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
      mItems = mContext.getResources().getTextArray(itemsId);
      mOnClickListener = listener;
      return this;
    }

    public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
      mItems = items;
      mOnClickListener = listener;
      return this;
    }

    public Builder setAdapter(ArrayListAdapter adapter, DialogInterface.OnClickListener listener) {
      mAdapter = adapter;
      mOnClickListener = listener;
      return this;
    }

    /**
     * Resolves the resource through getText and casts the result to String before storing it.
     */
    public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
      mSureBtnContent = (String) mContext.getText(positiveButtonText);
      sureBtnClickListener = listener;
      return this;
    }

    public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
      mSureBtnContent = positiveButtonText;
      sureBtnClickListener = listener;
      return this;
    }

    public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
      mCancelBtnContent = (String) mContext.getText(negativeButtonText);
      cancelBtnClickListener = listener;
      return this;
    }

    public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
      mCancelBtnContent = negativeButtonText;
      cancelBtnClickListener = listener;
      return this;
    }

    /**
     * Feeds only setCanceledOnTouchOutside in create. It is false unless set, and back-key
     * cancelling is not changed here.
     */
    public Builder setCancelable(boolean cancelable) {
      mCancelable = cancelable;
      return this;
    }

    public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
      mOnCancelListener = onCancelListener;
      return this;
    }

    public Builder setCheckBox(String boxContent, CompoundButton.OnCheckedChangeListener listener) {
      mCheckBoxContent = boxContent;
      mCheckedListener = listener;
      return this;
    }

    /**
     * Each call builds a new dialog and replaces the one that show reuses.
     */
    public CustomDialog create() {
      // instantiate the dialog with the custom Theme
      final CustomDialog dialog = new CustomDialog(mContext, R.style.custom_dialog_style);
      View layout = LayoutInflater.from(mContext).inflate(R.layout.include_bottom_position_dialog, null);
      if (!StringUtils.isEmpty(mTitle)) {
        layout.findViewById(R.id.tv_dialog_title).setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.tv_dialog_title)).setText(mTitle);
      }
      // Either button reveals the shared button container; only the cancel branch also reveals the
      // vertical divider.
      if (!StringUtil.isNull(mSureBtnContent)) {
        layout.findViewById(R.id.llayout_btn_container).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.rlayout_sure_container).setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.tv_sure)).setText(mSureBtnContent);
        ((TextView) layout.findViewById(R.id.tv_sure)).setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Dismisses before calling the listener, which is read at click time and gets the
            // dialog with BUTTON_POSITIVE as its which value.
            dialog.dismiss();
            if (sureBtnClickListener != null) {
              sureBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
          }
        });
      }
      if (!StringUtil.isNull(mCancelBtnContent)) {
        layout.findViewById(R.id.llayout_btn_container).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.rlayout_cancel_container).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.v_vertical_divider).setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.tv_cancel)).setText(mCancelBtnContent);
        ((TextView) layout.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            dialog.dismiss();
            if (cancelBtnClickListener != null) {
              cancelBtnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
          }
        });
      }
      if (!StringUtil.isNull(mMessage)) {
        layout.findViewById(R.id.tv_dialog_main_content).setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.tv_dialog_main_content)).setText(mMessage);
      }
      if (!StringUtil.isNull(mSubMessage)) {
        layout.findViewById(R.id.tv_dialog_sub_content).setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.tv_dialog_sub_content)).setText(mSubMessage);
      }
      // Tapping anywhere on the row flips the box, and the change reaches mCheckedListener through
      // the box's own listener.
      if (!StringUtils.isEmpty(mCheckBoxContent)) {
        final CheckBox checkBox;
        LinearLayout checkLayout = (LinearLayout) layout.findViewById(R.id.llayout_checkbox);
        checkLayout.setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.tv_checkbox_content)).setText(mCheckBoxContent);
        checkBox = (CheckBox) layout.findViewById(R.id.cb_checkbox);
        checkLayout.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            checkBox.setChecked(!checkBox.isChecked());
          }
        });
        checkBox.setOnCheckedChangeListener(mCheckedListener);
      }
      // The list appears only when items or an adapter were given.
      if (mItems != null || mAdapter != null) {
        createListView(dialog, layout);
      }
      dialog.setCanceledOnTouchOutside(mCancelable);
      dialog.setOnCancelListener(mOnCancelListener);

      dialog.setContentView(layout);

      // Kept so that show can display this same instance again.
      mDialog = dialog;
      return dialog;
    }

    private void createListView(final CustomDialog dialog, View layout) {
      mListView = (ListView) layout.findViewById(R.id.lv_dialog);
      mListView.setVisibility(View.VISIBLE);
      // The divider is a one-pixel line drawn from the divider_color resource.
      mListView.setDivider(mContext.getResources().getDrawable(R.color.divider_color));
      mListView.setDividerHeight(1);
      final ArrayListAdapter adapter;
      if (mAdapter != null) {
        adapter = mAdapter;
      } else {
        // Without a custom adapter, the items array is wrapped in DialogAdapter.
        adapter = new DialogAdapter(mContext);
        adapter.setList(mItems);
      }
      mListView.setAdapter(adapter);
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Clicks are ignored unless a listener is set. Otherwise the position is recorded, the
          // dialog is dismissed, and the listener is called with the position as which. The
          // adapter is then refreshed so a re-shown dialog colours the new choice.
          if (mOnClickListener != null) {
            mChecked = position;
            dialog.dismiss();
            mOnClickListener.onClick(dialog, position);
            adapter.notifyDataSetChanged();
          }
        }
      });
    }

    /**
     * Creates the dialog only on the first call; later calls show the cached one.
     */
    public CustomDialog show() {
      CustomDialog dialog;
      if (mDialog == null) {
        dialog = create();
      } else {
        dialog = mDialog;
      }
      dialog.show();
      return dialog;
    }

    private class DialogAdapter extends ArrayListAdapter<CharSequence> {

      public DialogAdapter(Context context) {
        super(context);
      }

      @Override
      public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses the recycled row view and inflates a new one only when none is passed.
        if (view == null) {
          view = LayoutInflater.from(mContext).inflate(R.layout.list_item_custm_dialog, null);
        }
        TextView tv = (TextView) view.findViewById(R.id.tv_item);
        CharSequence obj = getList().get(i);
        tv.setText(obj);
        // With the flag off, setTextColor is never called, so a recycled row keeps whatever colour
        // it already had.
        if (isItemCheckedBgByDef) {
          if (mChecked == i) {
            tv.setTextColor(mContext.getResources().getColor(R.color.orange_red));
          } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
          }
        }
        return view;
      }

    }
  }
}
