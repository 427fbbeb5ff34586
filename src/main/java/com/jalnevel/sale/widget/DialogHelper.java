/*
 * Builds and shows modal dialogs for a sales app, all from static methods: confirmations, text
 * input, item lists, price editing, count and price entry with optional batch data, price history,
 * and batch lookup. Each method puts a layout into a Dialog with the MyDialog style and wires
 * button and list listeners. It reports the user's choice through one of the nested callback
 * interfaces declared at the end, usually just before dismissing. The price-history and batch
 * methods query either a remote database through the passed JDBC Connection or the local DAO
 * session, on a new thread, and hand results back to the main thread through a Handler. The count
 * dialogs find the goods in the passed list by GoodsDialogUtil.buildGoodsKey and pass that
 * position to their callbacks.
 */
package com.jalnevel.sale.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.BatchAdapter;
import com.jalnevel.sale.adapter.CheckGoodsAdapter3;
import com.jalnevel.sale.adapter.DialogListAdapter;
import com.jalnevel.sale.adapter.GoodsDialogAdapter;
import com.jalnevel.sale.adapter.LastPriceAdapter;
import com.jalnevel.sale.adapter.TransferItemSpinnerAdapter;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.Batch;
import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.LastPrice;
import com.jalnevel.sale.bean.LatestPrice;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.dao.BatchDao;
import com.jalnevel.sale.dao.LatestPriceDao;
import com.jalnevel.sale.dao.SupcustDao;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.SoftInputHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.CountInputFilter;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.sale.util.NumberUtils;
import com.jalnevel.tianmei.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state. The only field is the static lastGoods, which is shared by every
 * last-price dialog opened from any screen.
 */
public class DialogHelper {

    /**
     * Left button runs callback.onSure() and then dismisses; right button only dismisses. A null
     * callback is accepted, and the left button then just closes the dialog.
     */
    public static void showDeleteDialog(Context context, final OkCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_delete);
        // Shown before the listeners are attached. This is fine because findViewById works as soon
        // as setContentView has run, and clicks are dispatched on the main thread only after this
        // method returns.
        dialog.show();
        dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSure();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // SP_LIMIT_APP is read at show time, so changing the setting only affects dialogs opened
        // later. When true, the window is told to draw the system bar backgrounds itself. Most
        // methods here end with this same block.
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Shares the dialog_message layout with the confirm, two-button and continue dialogs.
     * TextUtils.isEmpty treats both null and "" as empty, so either kind of title hides the title
     * view instead of showing blank text.
     */
    public static void showMessageDialog(Context context, String title, String message, final OkCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_message);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        dialog.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback the left button only closes the dialog; the right button
                // never reports anything here.
                if (callback != null) {
                    callback.onSure();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Applied after show(), so the flag is set on a window that is already visible.
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Same layout and title handling as showMessageDialog, but it takes a ConfirmCallback so the
     * right button can report onCancel instead of closing silently.
     */
    public static void showConfirmDialog(Context context, String title, String message, final ConfirmCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_message);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        dialog.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSure();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the left button, this path uses callback without a null check, so callers
                // must pass a non-null ConfirmCallback.
                callback.onCancel();
                dialog.dismiss();
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Each button reports through its own OkCallback: left through callback, right through
     * callback2. Either may be null, and that button then only dismisses. This variant does not
     * read SP_LIMIT_APP, so its window flags stay at the style's defaults.
     */
    public static void showTwoButtonDialog(Context context, String title, String message, final OkCallback callback, final OkCallback callback2) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_message);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        dialog.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSure();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback2 != null) {
                    callback2.onSure();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses the dialog_counterno layout as a general one-field prompt. The field is prefilled
     * with content, and the two button captions are set in code rather than taken from the layout.
     */
    public static void showInputDialog(Context context, String title, String content, final InputCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_counterno);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
        Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
        final EditText et = (EditText) dialog.findViewById(R.id.et);
        et.setText(content);
        // Selecting all on focus means the first keystroke replaces the prefilled content instead
        // of appending to it.
        et.setSelectAllOnFocus(true);
        btn_left.setText("确定");
        btn_right.setText("取消");
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The text is trimmed before delivery, so input made only of spaces reaches
                    // onSure as an empty string.
                    callback.onSure(et.getText().toString().trim());
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Cancel also reports to the callback when one is given, so the caller can
                    // tell an empty confirmation apart from backing out.
                    callback.onCancel();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers continue or leave-upload choices. The title view is hidden whatever the caller wants,
     * and the two buttons get their captions in code.
     */
    public static void showContinueDialog(Context context, String message, final OkCallback callback, final OkCallback callback2) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_message);
        ((TextView) dialog.findViewById(R.id.tv_title)).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        dialog.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        ((Button) dialog.findViewById(R.id.btn_left)).setText("继续");
        ((Button) dialog.findViewById(R.id.btn_right)).setText("退出上传");
        dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss sits inside the null check, so with a null callback this button does
                // nothing and the dialog stays open. The right button behaves the same way with
                // callback2.
                if (callback != null) {
                    callback.onSure();
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback2 != null) {
                    callback2.onSure();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Edits four prices of one goods item in place: new in-price, new out-price, second out-price
     * and vip price. The goods object and the map are changed only when the left button is pressed
     * while all four fields pass isValidPrice.
     */
    public static void showAllotPriceDialog(final Context context, final Goods goods, final Map<String, Goods> goodsMap, final OkCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_allot_price);
        final EditText et_inprice = (EditText) dialog.findViewById(R.id.et_inprice);
        final EditText et_outprice = (EditText) dialog.findViewById(R.id.et_outprice);
        final EditText et_outprice2 = (EditText) dialog.findViewById(R.id.et_outprice2);
        final EditText et_vipprice = (EditText) dialog.findViewById(R.id.et_vipprice);
        // Fields start from the goods' current new_* values formatted by NumberUtils.formatMoney.
        // That is why valid can start as true before any edit is made.
        et_inprice.setText(NumberUtils.formatMoney(goods.getNew_inprice(), true));
        et_outprice.setText(NumberUtils.formatMoney(goods.getNew_outprice(), true));
        et_outprice2.setText(NumberUtils.formatMoney(goods.getNew_outprice2(), true));
        et_vipprice.setText(NumberUtils.formatMoney(goods.getNew_vipprice(), true));
        // One-element array because anonymous classes can only capture effectively final locals.
        // The shared watcher writes it and the left button reads it.
        final boolean[] valid = {true};
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed over all four fields whenever any one changes, so the flag never
                // reflects only the field just edited. For example, clearing et_vipprice makes
                // valid false even though the other three are still fine.
                valid[0] = isValidPrice(et_inprice.getText()) && isValidPrice(et_outprice.getText())
                        && isValidPrice(et_outprice2.getText()) && isValidPrice(et_vipprice.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // One watcher instance serves all four fields. That works because it ignores which field
        // fired and rechecks them all.
        et_inprice.addTextChangedListener(textWatcher);
        et_outprice.addTextChangedListener(textWatcher);
        et_outprice2.addTextChangedListener(textWatcher);
        et_vipprice.addTextChangedListener(textWatcher);
        SoftInputHelper.showSoftInputDelayed(et_inprice);
        dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (valid[0]) {
                    // Parsing happens only after the validity check, so empty text and a
                    // half-typed decimal such as "12." never reach Double.parseDouble from this
                    // path.
                    goods.setNew_inprice(Double.parseDouble(et_inprice.getText().toString().trim()));
                    goods.setNew_outprice(Double.parseDouble(et_outprice.getText().toString().trim()));
                    goods.setNew_outprice2(Double.parseDouble(et_outprice2.getText().toString().trim()));
                    goods.setNew_vipprice(Double.parseDouble(et_vipprice.getText().toString().trim()));
                    // goodsMap is keyed by GoodsDialogUtil.buildGoodsKey, so an entry with the
                    // same key is replaced by this goods object. A null map skips the step.
                    if (goodsMap != null) {
                        goodsMap.put(GoodsDialogUtil.buildGoodsKey(goods), goods);
                    }
                    // The callback fires after the goods and the map are updated, so it can read
                    // the new prices from either.
                    if (callback != null) {
                        callback.onSure();
                    }
                    dialog.dismiss();
                } else {
                    // On invalid input a toast is shown and the dialog stays open, keeping the
                    // typed values for correction.
                    Toast.makeText(context, "请输入正确的数字", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Accepts non-empty text whose first and last characters are not '.'. For example, "3.5" and
     * "12" pass while "", ".5" and "12." fail. No other characters are checked here.
     */
    private static boolean isValidPrice(CharSequence s) {
        return !TextUtils.isEmpty(s) && s.charAt(s.length() - 1) != '.' && s.charAt(0) != '.';
    }

    /**
     * Closes the result set first and then the statement, each in its own try, so a failure
     * closing rs still lets stmt close. Nulls are skipped and SQLExceptions are discarded. JDBC
     * defines close on an already closed object as a no-op, so calling this after explicit close
     * calls changes nothing.
     */
    private static void closeQuietly(ResultSet rs, PreparedStatement stmt) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException ignored) {
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException ignored) {
        }
    }

    /**
     * Posts a toast on h for a query run off the main thread: failText when it failed, emptyText
     * when it found nothing, and none otherwise.
     */
    private static void postQueryOutcome(Handler h, final Context context, boolean failed, boolean empty,
                                         String failText, String emptyText) {
        // A failure wins over an empty result: failed=true with empty=true picks failText.
        // failed=false with empty=false gives null, and nothing is posted.
        final String text = failed ? failText : empty ? emptyText : null;
        if (text != null) {
            // Posting through h runs the toast on h's thread. Callers pass a handler on the main
            // thread because they call this from worker threads.
            h.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Goods shown by the last-price dialog, read back when the history list is opened
    private static Goods lastGoods;

    /**
     * Lists plain strings through DialogListAdapter. onItemSelect receives the tapped row
     * position, which indexes items directly; the cancel text view only dismisses.
     */
    public static void showListDialog(Context context, String title, String[] items, final ItemCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_listview);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        // The title is set before the empty check, and an empty title is then hidden rather than
        // left as a blank line.
        tv_title.setText(title);
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        }
        ListView lv = (ListView) dialog.findViewById(R.id.lv_content);
        lv.setAdapter(new DialogListAdapter(context, items));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onItemSelect(position);
                }
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }


    /**
     * Same list dialog with a fixed goods-selection title and GoodsDialogAdapter. The reported
     * position is the row position in the adapter built from list.
     */
    public static void showGoodsListDialog(Context context, List<Goods> list, final ItemCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_listview);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText("选择商品");
        ListView lv = (ListView) dialog.findViewById(R.id.lv_content);
        lv.setAdapter(new GoodsDialogAdapter(context, list));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onItemSelect(position);
                }
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Lists CheckGoods rows through CheckGoodsAdapter3. showValidDate both reveals the third
     * column header and is handed to the adapter, while only_counterno goes to the adapter alone.
     */
    public static void showCheckGoodsDialog(Context context, List<CheckGoods> list, final ItemCallback callback, boolean showValidDate, boolean only_counterno) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_listview);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        LinearLayout ll_top = (LinearLayout) dialog.findViewById(R.id.ll_top);
        TextView tv_title1 = (TextView) dialog.findViewById(R.id.tv_title1);
        TextView tv_title2 = (TextView) dialog.findViewById(R.id.tv_title2);
        TextView tv_title3 = (TextView) dialog.findViewById(R.id.tv_title3);
        tv_title.setText("选择商品");
        // The third header starts hidden and is made visible only when showValidDate is true.
        tv_title3.setVisibility(View.GONE);
        if (showValidDate) {
            tv_title3.setVisibility(View.VISIBLE);
        }
        ListView lv = (ListView) dialog.findViewById(R.id.lv_content);
        lv.setAdapter(new CheckGoodsAdapter3(context, list, showValidDate, only_counterno));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onItemSelect(position);
                }
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * TransferItem counterpart of showCheckGoodsDialog, using TransferItemSpinnerAdapter. Its
     * second column header gets a shelf-number caption in code.
     */
    public static void showTransferItemDialog(Context context, List<TransferItem> list, final ItemCallback callback, boolean showValidDate, boolean only_counterno) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_listview);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        LinearLayout ll_top = (LinearLayout) dialog.findViewById(R.id.ll_top);
        TextView tv_title1 = (TextView) dialog.findViewById(R.id.tv_title1);
        TextView tv_title2 = (TextView) dialog.findViewById(R.id.tv_title2);
        TextView tv_title3 = (TextView) dialog.findViewById(R.id.tv_title3);
        tv_title.setText("选择商品");
        tv_title2.setText("货架号");
        tv_title3.setVisibility(View.GONE);
        if (showValidDate) {
            tv_title3.setVisibility(View.VISIBLE);
        }
        ListView lv = (ListView) dialog.findViewById(R.id.lv_content);
        lv.setAdapter(new TransferItemSpinnerAdapter(context, list, showValidDate, only_counterno));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onItemSelect(position);
                }
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Shows historic swap prices of one item for a given type and unit, each row with a supplier
     * or customer name. The dialog opens empty, and the rows appear once the background query
     * finishes. isConnectToServer chooses between the remote views through connection and the
     * local LatestPrice and Supcust tables. Picking a row hands its price text to callback.
     */
    private static void showLastPriceDialog(final Context context, final String item_id, final String type, final String unit, final Connection connection, final boolean isConnectToServer, final PriceCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_listview);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText("历史价格");
        // Rows are added only on the worker thread. They become clickable only after the adapter
        // is set by the main-thread post that runs once filling is done.
        final List<LastPrice> priceList = new ArrayList<>();
        final ListView lv = (ListView) dialog.findViewById(R.id.lv_content);
        // Executed on a background thread; the adapter is set on the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean queryFailed = false;
                if (isConnectToServer) {
                    // Joins the latest-price view with the supcust view on number and type, so
                    // each row has a display name. A stored unit of '*' matches whatever unit is
                    // requested.
                    String sql = "select * from v_ZJJ_latest_price t1 inner join v_ZJJ_supcust t2 on t1.supcust_no = t2.supcust_no " +
                            " and t1.Type=t2.type where t1.item_id= ? and t1.type = ?  and (t1.unit=? or t1.unit='*')";
                    ResultSet rs = null;
                    PreparedStatement stmt = null;
                    try {
                        stmt = connection.prepareStatement(sql);
                        stmt.setString(1, item_id);
                        stmt.setString(2, type);
                        stmt.setString(3, unit);
                        rs = stmt.executeQuery();
                        while (rs.next()) {
                            LastPrice price = new LastPrice();
                            // The name, not the number, is stored in supcust_no; the offline
                            // branch below does the same.
                            price.setSupcust_no(rs.getString("supcust_name"));
                            // The round trip through Double normalises the text; for example
                            // "12.50" becomes "12.5" and "8" becomes "8.0".
                            price.setSwap_Price(String.valueOf(Double.parseDouble(rs.getString("Swap_Price"))));
                            priceList.add(price);
                        }
                        rs.close();
                        stmt.close();
                    } catch (SQLException e) {
                        // On SQLException the rows read so far are kept, and a failure toast is
                        // shown below instead of the empty-list one.
                        e.printStackTrace();
                        // Rows read before the exception stay in priceList and are still shown.
                        queryFailed = true;
                    } finally {
                        // Runs on both the normal and the exception path. On the normal path the
                        // objects are already closed, so the second close changes nothing.
                        closeQuietly(rs, stmt);
                    }
                } else {
                    // Offline path: Unit.in(unit, "*") mirrors the server's unit-or-wildcard rule.
                    List<LatestPrice> list = BaseApplication.getInstance().getDaoSession().getLatestPriceDao()
                            .queryBuilder().where(LatestPriceDao.Properties.Item_id.eq(item_id), LatestPriceDao.Properties.Type.eq(type), LatestPriceDao.Properties.Unit.in(unit, "*")).list();
                    for (LatestPrice price : list) {
                        LastPrice lastPrice = new LastPrice();
                        lastPrice.setSwap_Price(price.getSwap_price());
                        // The name is looked up per price row by supcust number and type. With no
                        // match the name is "", and with several matches the first one is used.
                        // Prices are kept as stored, without the server path's Double
                        // normalisation.
                        List<Supcust> listSupcust = BaseApplication.getInstance().getDaoSession().getSupcustDao()
                                .queryBuilder().where(SupcustDao.Properties.Supcust_no.eq(price.getSupcust_no()), SupcustDao.Properties.Type.eq(price.getType())).list();
                        lastPrice.setSupcust_no(listSupcust.size() > 0 ? listSupcust.get(0).getSupcust_name() : "");
                        priceList.add(lastPrice);
                    }
                }
                // The worker thread has no Looper, so the handler is bound explicitly to the main
                // looper; a plain new Handler() on this thread would throw.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                // Both posts go through the same handler in this order, so the outcome toast is
                // queued ahead of the adapter update.
                postQueryOutcome(mainHandler, context, queryFailed, priceList.size() == 0,
                        "历史价格查询失败", "该商品无历史价格记录");

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter is built around priceList on the main thread, so all view
                        // work stays there even though the list was filled elsewhere.
                        lv.setAdapter(new LastPriceAdapter(context, priceList));
                    }
                });
            }
        }).start();
        // Attached right away, but rows exist only after the adapter is set, so
        // priceList.get(position) only sees rows that are already filled.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onPriceSelect(priceList.get(position).getSwap_Price());
                }
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Writes into textView the last recorded price of one item for a given supcust, type and unit.
     * The query runs on a new thread, and the text is set on the main thread. When nothing matches
     * it shows the no-record text.
     */
    public static void loadLatestPriceText(final TextView textView, final String supcust_no, final String item_id, final String type, final String unit, final Connection connection, final boolean isConnectToServer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isConnectToServer) {
                    String sql = "select * from v_ZJJ_latest_price where supcust_no=? and item_id=? and type = ? and (unit=? or unit='*')";
                    String last_price = "";
                    ResultSet rs = null;
                    PreparedStatement stmt = null;
                    try {
                        stmt = connection.prepareStatement(sql);
                        stmt.setString(1, supcust_no);
                        stmt.setString(2, item_id);
                        stmt.setString(3, type);
                        stmt.setString(4, unit);
                        rs = stmt.executeQuery();
                        // With several matching rows the loop keeps the last one read. For
                        // example, a row for the exact unit and a row for '*' leave whichever the
                        // database returns second.
                        while (rs.next()) {
                            last_price = String.valueOf(Double.parseDouble(rs.getString("Swap_Price")));
                        }
                        // On the server path, only an empty result shows the no-record text. On
                        // SQLException nothing is posted, and the view keeps its earlier text.
                        final String finalLast_price = last_price.isEmpty() ? "无记录" : last_price;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                textView.setText(finalLast_price);
                            }
                        });
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        closeQuietly(rs, stmt);
                    }
                } else {
                    List<LatestPrice> list = BaseApplication.getInstance().getDaoSession().getLatestPriceDao()
                            .queryBuilder().where(LatestPriceDao.Properties.Supcust_no.eq(supcust_no), LatestPriceDao.Properties.Item_id.eq(item_id), LatestPriceDao.Properties.Type.eq(type), LatestPriceDao.Properties.Unit.in(unit, "*")).list();
                    // The offline path needs exactly one match. Zero rows, or two rows such as one
                    // for the unit and one for '*', both give the no-record text, whereas the
                    // server path would show a price for two rows.
                    final String lastPrice = list.size() == 1 ? list.get(0).getSwap_price() : "无记录";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(lastPrice);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Edits count and price for one goods line, plus batch number and production and expiry dates
     * when batch mode applies. In needGray mode the left and right buttons mean overwrite and
     * accumulate and report through cover and add; otherwise only the left button reports, and the
     * right one closes. Each report carries the raw field texts, a Batch filled from the batch
     * fields, and the goods' position in goodsList.
     */
    public static void showDistributionCountDialog(final Context context, boolean needGray, final Goods goods, List<Goods> goodsList, final String branchNo, final Connection connection, final PriceBatchCallback cover, final PriceBatchCallback add) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_distribution_count);
        EditText et_count = (EditText) dialog.findViewById(R.id.et_count);
        EditText et_price = (EditText) dialog.findViewById(R.id.et_price);
        Button btn_unit = (Button) dialog.findViewById(R.id.btn_unit);
        Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
        Button btn_mid = (Button) dialog.findViewById(R.id.btn_mid);
        Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
        final EditText et_product_date = (EditText) dialog.findViewById(R.id.et_product_date);
        final EditText et_expir_date = (EditText) dialog.findViewById(R.id.et_expir_date);
        final TextView tv_batch = (TextView) dialog.findViewById(R.id.tv_batch);
        final LinearLayout ll_batch = (LinearLayout) dialog.findViewById(R.id.ll_batch);
        // needGray reveals the middle button, which only closes, and recaptions the outer buttons
        // as overwrite and accumulate.
        if (needGray) {
            btn_mid.setVisibility(View.VISIBLE);
            btn_left.setText("覆盖");
            btn_right.setText("累加");
            btn_right.setTextColor(context.getResources().getColor(R.color.dialog_btn_color));
        }
        et_count.setText(String.valueOf(goods.getCount()));
        et_price.setText(String.valueOf(goods.getPrice()));
        btn_unit.setText(goods.getUnit());
        et_count.selectAll();
        SoftInputHelper.showSoftInputDelayed(et_count);
        // Position of this goods' key among the keys of goodsList. The one-element array lets the
        // click handlers capture it.
        final int[] index = {GoodsDialogUtil.getKeys(goodsList).indexOf(GoodsDialogUtil.buildGoodsKey(goods))};
        // If the goods is missing from the list, the method toasts and returns before
        // dialog.show(), so no dialog appears and neither callback can run.
        if (index[0] < 0) {
            Toast.makeText(context, "没找到该商品", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean is_batch = BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false);
        // Batch fields are shown only when SP_IS_BATCH is on and the goods type is 3. Otherwise
        // ll_batch keeps its layout visibility, but the confirm buttons still read its fields into
        // the Batch.
        if (is_batch && goods.getType().intValue() == 3) {
            ll_batch.setVisibility(View.VISIBLE);
            tv_batch.setText(goods.getBatch_no());
            et_product_date.setText(goods.getProductDate());
            et_expir_date.setText(goods.getExpireDate());
        }
        boolean is_modify_date = BaseApplication.getInstance().getSettings().getBoolean("SP_MODIFY_PRODUCT_EXPIR", false);
        // When SP_MODIFY_PRODUCT_EXPIR is true the two date fields are disabled, and a disabled
        // view does not fire its click listener, so the pickers below cannot open.
        if (is_modify_date) {
            et_product_date.setEnabled(false);
            et_expir_date.setEnabled(false);
        }
        // Taken once when the dialog opens. Both pickers start from that date, not from the text
        // already in the field.
        final Calendar calendar = Calendar.getInstance();
        et_product_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateSelectDialog(context, 0, new DateSelectDialog.DateSelectListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1. Parts are not
                        // zero-padded, so month index 0 and day 5 end the text with "-1-5".
                        et_product_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true).show();
            }
        });

        et_expir_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateSelectDialog(context, 0, new DateSelectDialog.DateSelectListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        et_expir_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true).show();
            }
        });

        tv_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server is used only when the network is up, the app is not probational and a
                // connection exists; otherwise the local Batch table is searched. Either way the
                // chosen batch's number and dates are copied into this dialog's fields.
                if (NetworkUtils.isNetworkAvailable(context) && !BaseApplication.getInstance().isProbational() && connection != null) {
                    showBatchDialog(context, goods.getItem_id(), branchNo, connection, true, new BatchCallback() {
                        @Override
                        public void onBatchSelect(Batch batch) {
                            tv_batch.setText(batch.getBatch_no());
                            et_product_date.setText(batch.getProductDate());
                            et_expir_date.setText(batch.getExpirDate());
                        }
                    });
                } else {
                    showBatchDialog(context, goods.getItem_id(), branchNo, connection, false, new BatchCallback() {
                        @Override
                        public void onBatchSelect(Batch batch) {
                            tv_batch.setText(batch.getBatch_no());
                            et_product_date.setText(batch.getProductDate());
                            et_expir_date.setText(batch.getExpirDate());
                        }
                    });
                }

            }
        });


        // One Batch per dialog, filled from the fields when a confirming button is pressed. It
        // therefore holds what the fields show at that moment, including any manual edits after a
        // batch was picked.
        final Batch batch = new Batch();

        btn_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Count and price go out as raw text. Parsing and checking are left to the
                // callback.
                String count = et_count.getText().toString();
                String price = et_price.getText().toString();
                batch.setBatch_no(tv_batch.getText().toString());
                batch.setProductDate(et_product_date.getText().toString());
                batch.setExpirDate(et_expir_date.getText().toString());
                if (cover != null) {
                    cover.onSure(count, price, batch, index[0]);
                }
                dialog.dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without needGray the right button is a plain close, and add is never called.
                if (needGray) {
                    String count = et_count.getText().toString();
                    String price = et_price.getText().toString();
                    batch.setBatch_no(tv_batch.getText().toString());
                    batch.setProductDate(et_product_date.getText().toString());
                    batch.setExpirDate(et_expir_date.getText().toString());
                    if (add != null) {
                        add.onSure(count, price, batch, index[0]);
                    }
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        // The middle button only appears in needGray mode and always just closes.
        btn_mid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Count-only counterpart of showDistributionCountDialog: there is no price field, and the
     * callbacks are BatchSaleCallback. isNotGray hides the unit row.
     */
    public static void showProductCountDialog(Context context, boolean needGray, boolean isNotGray, Goods goods, List<Goods> goodsList, String branchNo, Connection connection, BatchSaleCallback cover, BatchSaleCallback add) {
        Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_product_count);
        LinearLayout ll_unit = (LinearLayout) dialog.findViewById(R.id.ll_unit);
        if (isNotGray) {
            ll_unit.setVisibility(View.GONE);
        }
        EditText et_count = (EditText) dialog.findViewById(R.id.et_count);
        Button btn_unit = (Button) dialog.findViewById(R.id.btn_unit);
        Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
        Button btn_mid = (Button) dialog.findViewById(R.id.btn_mid);
        Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
        final EditText et_product_date = (EditText) dialog.findViewById(R.id.et_product_date);
        final EditText et_expir_date = (EditText) dialog.findViewById(R.id.et_expir_date);
        final TextView tv_batch = (TextView) dialog.findViewById(R.id.tv_batch);
        final LinearLayout ll_batch = (LinearLayout) dialog.findViewById(R.id.ll_batch);
        // Same two-mode button setup as the distribution dialog, with the accumulate caption
        // tinted with top_bar_color.
        if (needGray) {
            btn_mid.setVisibility(View.VISIBLE);
            btn_left.setText("覆盖");
            btn_right.setText("累加");
            btn_right.setTextColor(context.getResources().getColor(R.color.top_bar_color));
        }
        et_count.setText("" + goods.getCount());
        btn_unit.setText(goods.getUnit());
        et_count.selectAll();
        SoftInputHelper.showSoftInputDelayed(et_count);
        // Same key lookup as the distribution dialog; the array exists so the click handlers can
        // capture it.
        final int[] index = {GoodsDialogUtil.getKeys(goodsList).indexOf(GoodsDialogUtil.buildGoodsKey(goods))};
        // A missing goods again ends the method before show(), so the caller sees only the toast.
        if (index[0] < 0) {
            Toast.makeText(context, "没找到该商品", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean is_batch = BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false);
        // Batch row shown under the same rule: SP_IS_BATCH on and goods type 3.
        if (is_batch && goods.getType().intValue() == 3) {
            ll_batch.setVisibility(View.VISIBLE);
            tv_batch.setText(goods.getBatch_no());
            et_product_date.setText(goods.getProductDate());
            et_expir_date.setText(goods.getExpireDate());
        }
        boolean is_modify_date = BaseApplication.getInstance().getSettings().getBoolean("SP_MODIFY_PRODUCT_EXPIR", false);
        // Disabling the date fields here also blocks their picker listeners, because disabled
        // views get no clicks.
        if (is_modify_date) {
            et_product_date.setEnabled(false);
            et_expir_date.setEnabled(false);
        }
        // One Calendar read at open time seeds both pickers with that day.
        final Calendar calendar = Calendar.getInstance();
        et_product_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateSelectDialog(context, 0, new DateSelectDialog.DateSelectListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        et_product_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true).show();
            }
        });

        et_expir_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateSelectDialog(context, 0, new DateSelectDialog.DateSelectListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        et_expir_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true).show();
            }
        });

        tv_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same server-or-local choice as the distribution dialog before the batch list
                // opens.
                if (NetworkUtils.isNetworkAvailable(context) && !BaseApplication.getInstance().isProbational() && connection != null) {
                    showBatchDialog(context, goods.getItem_id(), branchNo, connection, true, new BatchCallback() {
                        @Override
                        public void onBatchSelect(Batch batch) {
                            tv_batch.setText(batch.getBatch_no());
                            et_product_date.setText(batch.getProductDate());
                            et_expir_date.setText(batch.getExpirDate());
                        }
                    });
                } else {
                    showBatchDialog(context, goods.getItem_id(), branchNo, connection, false, new BatchCallback() {
                        @Override
                        public void onBatchSelect(Batch batch) {
                            tv_batch.setText(batch.getBatch_no());
                            et_product_date.setText(batch.getProductDate());
                            et_expir_date.setText(batch.getExpirDate());
                        }
                    });
                }

            }
        });
        btn_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Shared by both confirming buttons and filled at click time from the three batch fields.
        final Batch batch = new Batch();
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count = et_count.getText().toString();
                batch.setBatch_no(tv_batch.getText().toString());
                batch.setProductDate(et_product_date.getText().toString());
                batch.setExpirDate(et_expir_date.getText().toString());

                // Count is sent as typed; the callback has no price argument in this variant.
                if (cover != null) {
                    cover.onSure(count, batch, index[0]);
                }
                dialog.dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without needGray the right button only closes.
                if (needGray) {
                    String count = et_count.getText().toString();
                    batch.setBatch_no(tv_batch.getText().toString());
                    batch.setProductDate(et_product_date.getText().toString());
                    batch.setExpirDate(et_expir_date.getText().toString());
                    if (add != null) {
                        add.onSure(count, batch, index[0]);
                    }
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        btn_mid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Edits count and price of one goods line without batch data; the callbacks get null for
     * discount and batch. Two buttons captioned with the vip and retail prices copy that price
     * into the price field.
     */
    public static void showRevenueProductDialog(final Context context, boolean needGray, final Goods goods, List<Goods> goodsList, boolean isPrice, boolean priceCanEmpty, boolean canEmpty, boolean peititionGoodsCount, SaleCallback cover, SaleCallback add) {
        Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_revenue_product);
        final EditText et_count = (EditText) dialog.findViewById(R.id.et_count);
        final EditText et_price = (EditText) dialog.findViewById(R.id.et_price);
        Button btn_sell = (Button) dialog.findViewById(R.id.btn_sell);
        Button btn_cost = (Button) dialog.findViewById(R.id.btn_cost);
        Button btn_unit = (Button) dialog.findViewById(R.id.btn_unit);
        Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
        Button btn_mid = (Button) dialog.findViewById(R.id.btn_mid);
        Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
        if (needGray) {
            btn_mid.setVisibility(View.VISIBLE);
            btn_left.setText("覆盖");
            btn_right.setText("累加");
            btn_right.setTextColor(context.getResources().getColor(R.color.top_bar_color));
        }
        TextView title1 = (TextView) dialog.findViewById(R.id.tv_title1);
        TextView tv_quantity = (TextView) dialog.findViewById(R.id.tv_quantity);
        // Single-element arrays hold the two price strings for the click handlers. They are built
        // once from goods and not refreshed.
        final String[] vipprice = new String[1];
        final String[] outprice = new String[1];
        vipprice[0] = "" + goods.getVipprice();
        outprice[0] = "" + goods.getOutprice();
        btn_cost.setText(String.format("会员价：%s", vipprice[0]));
        btn_sell.setText(String.format("零售价：%s", outprice[0]));
        et_price.setText("" + goods.getPrice());
        et_count.setText("" + goods.getCount());
        tv_quantity.setText("" + goods.getBillCount());
        btn_unit.setText(goods.getUnit());
        et_count.selectAll();
        // peititionGoodsCount turns on a cap that keeps the typed count at or below the goods'
        // bill count.
        if (peititionGoodsCount) {
            et_count.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s.toString();
                    double billCount;
                    // Partial input counts as zero so the cap does not fire mid-typing: "", ".",
                    // ".5" and "3." are all treated as 0.
                    if (TextUtils.isEmpty(text) || s.charAt(s.length() - 1) == '.' || s.charAt(0) == '.') {
                        billCount = 0;
                    } else {
                        billCount = Double.parseDouble(s.toString());
                    }
                    // Unless modifying the count is allowed, it may not exceed the bill count
                    if (goods.getBillCount() > 0 && !BaseApplication.getInstance().getSettings().getBoolean("SP_MODIFY_COUNT")
                            && billCount > goods.getBillCount()) {
                        // Example: with bill count 5, typing "7" shows the toast and resets the
                        // text to the bill count. The reset fires this watcher again, but the new
                        // value equals the bill count, so the check fails and there is no loop. A
                        // bill count of 0 or less turns the cap off.
                        Toast.makeText(context, "数量不能大于单据数量", Toast.LENGTH_SHORT).show();
                        et_count.setText("" + goods.getBillCount());
                        et_count.selectAll();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        // isPrice false keeps the price field but makes it read-only.
        if (!isPrice) {
            et_price.setEnabled(false);
        }
        // priceCanEmpty true labels the price row as purchase price. When false, the label and the
        // field are hidden, though the price text is still read and sent on confirm.
        if (priceCanEmpty) {
            title1.setText("进 价：");
        } else {
            title1.setVisibility(View.GONE);
            et_price.setVisibility(View.GONE);
        }
        // canEmpty hides both price shortcut buttons.
        if (canEmpty) {
            btn_sell.setVisibility(View.GONE);
            btn_cost.setVisibility(View.GONE);
        }
        // There is no -1 check here, so a goods missing from goodsList reaches the callbacks with
        // index -1.
        final int[] index = {GoodsDialogUtil.getKeys(goodsList).indexOf(GoodsDialogUtil.buildGoodsKey(goods))};
        btn_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        btn_cost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_price.setText(vipprice[0]);
            }
        });
        btn_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_price.setText(outprice[0]);
            }
        });
        Selection.selectAll(et_count.getText());
        SoftInputHelper.showSoftInputDelayed(et_count);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count = et_count.getText().toString();
                String price = et_price.getText().toString();
                if (cover != null) {
                    // Discount and batch are passed as null, so SaleCallback implementations
                    // shared with the last-price dialog must accept nulls.
                    cover.onSure(count, price, null, null, index[0]);
                }
                dialog.dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without needGray the right button only closes, and add is not called.
                if (needGray) {
                    String count = et_count.getText().toString();
                    String price = et_price.getText().toString();
                    if (add != null) {
                        add.onSure(count, price, null, null, index[0]);
                    }
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        btn_mid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Extends showRevenueProductDialog with last-price lookups, an optional discount field and
     * batch fields. Price history is filtered by a type code derived from isSale. It is shown only
     * when SP_LATEST_PRICE is on and, if SP_USER_RIGHT is on, the user's permission also allows
     * it. Callbacks get the raw count, price and discount texts, a Batch from the batch fields,
     * and the goods' index, with -1 turned into 0.
     */
    public static void showRevenueProductWithLastPriceDialog(final Context context, final int allotManage, boolean needGray, final Goods goods, List<Goods> goodsList, boolean isPrice, boolean priceCanEmpty,
                                                             boolean canEmpty, boolean peititionGoodsCount, final boolean isSale, final Connection connection, final String supcust_no,
                                                             final String branchNo, SaleCallback cover, SaleCallback add) {
        Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_revenue_product);
        final EditText et_count = (EditText) dialog.findViewById(R.id.et_count);
        final EditText et_price = (EditText) dialog.findViewById(R.id.et_price);
        final EditText et_discount = (EditText) dialog.findViewById(R.id.et_discount);

        Button btn_sell = (Button) dialog.findViewById(R.id.btn_sell);
        Button btn_cost = (Button) dialog.findViewById(R.id.btn_cost);
        Button btn_unit = (Button) dialog.findViewById(R.id.btn_unit);
        Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
        Button btn_mid = (Button) dialog.findViewById(R.id.btn_mid);
        Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
        LinearLayout linearlayout_lastPrice = (LinearLayout) dialog.findViewById(R.id.linearlayout_last_price);
        LinearLayout ll_discount = (LinearLayout) dialog.findViewById(R.id.ll_discount);
        final LinearLayout ll_batch = (LinearLayout) dialog.findViewById(R.id.ll_batch);
        final TextView tv_latest_price = (TextView) dialog.findViewById(R.id.tv_latest_price);
        final TextView tv_last_price = (TextView) dialog.findViewById(R.id.tv_last_money);
        final EditText et_product_date = (EditText) dialog.findViewById(R.id.et_product_date);
        final EditText et_expir_date = (EditText) dialog.findViewById(R.id.et_expir_date);
        final TextView tv_batch = (TextView) dialog.findViewById(R.id.tv_batch);

        // Type code for every price query here: "C" for a sale, "S" otherwise.
        final String priceSelectType = isSale ? "C" : "S";

        boolean is_latest_price = BaseApplication.getInstance().getSettings().getBoolean("SP_LATEST_PRICE", false);
        boolean is_user_right = BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false);
        // With user rights enabled the setting alone is not enough; the permission must allow it
        // too. Setting on with permission off hides the section.
        if (is_user_right) {
            if (is_latest_price && BaseApplication.getInstance().getPermission().isLastPrice_show()) {
                is_latest_price = true;
            } else {
                is_latest_price = false;
            }
        }

        if (is_latest_price) {
            linearlayout_lastPrice.setVisibility(View.VISIBLE);
            // Stores the goods in the static field for the history click below. A later call to
            // this method replaces it, so the field holds whichever goods was set most recently.
            lastGoods = goods;
            // The server path also needs a non-empty supcust_no, since that query filters by it.
            // Otherwise the local tables are queried with the same arguments.
            if (NetworkUtils.isNetworkAvailable(context) && !BaseApplication.getInstance().isProbational() && connection != null && !supcust_no.isEmpty()) {
                loadLatestPriceText(tv_last_price, supcust_no, lastGoods.getItem_id(), priceSelectType, lastGoods.getUnit(), connection, true);
            } else {
                loadLatestPriceText(tv_last_price, supcust_no, lastGoods.getItem_id(), priceSelectType, lastGoods.getUnit(), connection, false);
            }
            tv_latest_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same online test as the batch lookups, made again at click time, so a
                    // dropped connection after opening switches to the local tables.
                    if (NetworkUtils.isNetworkAvailable(context) && !BaseApplication.getInstance().isProbational() && connection != null) {
                        // The unit comes from the unit button's current text, not from the goods,
                        // so the history follows the unit on screen.
                        showLastPriceDialog(context, lastGoods.getItem_id(), priceSelectType, btn_unit.getText().toString().trim(),
                                connection, true, new PriceCallback() {
                                    @Override
                                    public void onPriceSelect(String price) {
                                        et_price.setText("" + price);
                                    }
                                });
                    } else {
                        showLastPriceDialog(context, lastGoods.getItem_id(), priceSelectType, btn_unit.getText().toString().trim(),
                                connection, false, new PriceCallback() {
                                    @Override
                                    public void onPriceSelect(String price) {
                                        et_price.setText("" + price);
                                    }
                                });
                    }
                }
            });
        }

        // Set even when the section is hidden. Any text other than the no-record text is copied
        // into the price field, including whatever the view shows before the query answers.
        tv_last_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tv_last_price.getText().equals("无记录")) {
                    et_price.setText(tv_last_price.getText());
                }
            }
        });
        // Overwrite and accumulate mode, as in the other count dialogs.
        if (needGray) {
            btn_mid.setVisibility(View.VISIBLE);
            btn_left.setText("覆盖");
            btn_right.setText("累加");
            btn_right.setTextColor(context.getResources().getColor(R.color.top_bar_color));
        }
        TextView title1 = (TextView) dialog.findViewById(R.id.tv_title1);
        TextView tv_quantity = (TextView) dialog.findViewById(R.id.tv_quantity);
        // Price strings captured once for the shortcut buttons.
        final String[] vipprice = new String[1];
        final String[] outprice = new String[1];
        vipprice[0] = "" + goods.getVipprice();
        outprice[0] = "" + goods.getOutprice();
        btn_cost.setText(String.format("会员价：%s", vipprice[0]));
        btn_sell.setText(String.format("零售价：%s", outprice[0]));
        et_price.setText(String.valueOf(goods.getPrice()));
        et_count.setText(String.valueOf(goods.getCount()));
        tv_quantity.setText(String.valueOf(goods.getBillCount()));
        // The discount row appears only for allotManage 4 with SP_WHOLESALE_RECEIVER_DISCOUNT on.
        // The discount text is read and sent on confirm either way.
        if (allotManage == 4 && BaseApplication.getInstance().getSettings().getBoolean("SP_WHOLESALE_RECEIVER_DISCOUNT", false)) {
            ll_discount.setVisibility(View.VISIBLE);
            et_discount.setText(String.valueOf(goods.getDiscount()));
        }
        btn_unit.setText(goods.getUnit());
        et_count.selectAll();
        // Same bill-count cap as showRevenueProductDialog, controlled by peititionGoodsCount.
        if (peititionGoodsCount) {
            et_count.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s.toString();
                    double billCount;
                    // Empty or half-typed decimals count as 0 and never trigger the cap.
                    if (TextUtils.isEmpty(text) || s.charAt(s.length() - 1) == '.' || s.charAt(0) == '.') {
                        billCount = 0;
                    } else {
                        billCount = Double.parseDouble(s.toString());
                    }
                    // Unless modifying the count is allowed, it may not exceed the bill count
                    if (goods.getBillCount() > 0 && !BaseApplication.getInstance().getSettings().getBoolean("SP_MODIFY_COUNT")
                            && billCount > goods.getBillCount()) {
                        // Resetting to the bill count re-enters this watcher with an equal value,
                        // which passes the check and ends there.
                        Toast.makeText(context, "数量不能大于单据数量", Toast.LENGTH_SHORT).show();
                        et_count.setText("" + goods.getBillCount());
                        et_count.selectAll();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Batch fields are shown for type 3 goods when SP_IS_BATCH is on.
        boolean isBatch = BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BATCH", false);
        if (isBatch && goods.getType().intValue() == 3) {
            ll_batch.setVisibility(View.VISIBLE);
            tv_batch.setText(goods.getBatch_no());
            et_product_date.setText(goods.getProductDate());
            et_expir_date.setText(goods.getExpireDate());
        }
        boolean is_modify_date = BaseApplication.getInstance().getSettings().getBoolean("SP_MODIFY_PRODUCT_EXPIR", false);
        // A true SP_MODIFY_PRODUCT_EXPIR disables both date fields and with them the pickers.
        if (is_modify_date) {
            et_product_date.setEnabled(false);
            et_expir_date.setEnabled(false);
        }
        // Both pickers start at the date the dialog was opened.
        final Calendar calendar = Calendar.getInstance();
        et_product_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateSelectDialog(context, 0, new DateSelectDialog.DateSelectListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Month is shifted from zero-based and left unpadded.
                        et_product_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true).show();
            }
        });

        et_expir_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateSelectDialog(context, 0, new DateSelectDialog.DateSelectListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        et_expir_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true).show();
            }
        });

        tv_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server batch view is used only when the network is up, the app is not
                // probational and a connection exists; otherwise the local Batch table is used.
                if (NetworkUtils.isNetworkAvailable(context) && !BaseApplication.getInstance().isProbational() && connection != null) {
                    showBatchDialog(context, goods.getItem_id(), branchNo, connection, true, new BatchCallback() {
                        @Override
                        public void onBatchSelect(Batch batch) {
                            tv_batch.setText(batch.getBatch_no());
                            et_product_date.setText(batch.getProductDate());
                            et_expir_date.setText(batch.getExpirDate());
                        }
                    });
                } else {
                    showBatchDialog(context, goods.getItem_id(), branchNo, connection, false, new BatchCallback() {
                        @Override
                        public void onBatchSelect(Batch batch) {
                            tv_batch.setText(batch.getBatch_no());
                            et_product_date.setText(batch.getProductDate());
                            et_expir_date.setText(batch.getExpirDate());
                        }
                    });
                }

            }
        });


        // isPrice false locks the price field against edits.
        if (!isPrice) {
            et_price.setEnabled(false);
        }
        // With priceCanEmpty the label depends on isSale, sale price versus purchase price;
        // without it the whole price row is hidden.
        if (priceCanEmpty) {
            if (isSale)
                title1.setText("售 价：");
            else
                title1.setText("进 价：");
        } else {
            title1.setVisibility(View.GONE);
            et_price.setVisibility(View.GONE);
        }
        // canEmpty removes the vip and retail shortcut buttons.
        if (canEmpty) {
            btn_sell.setVisibility(View.GONE);
            btn_cost.setVisibility(View.GONE);
        }
        // Unlike the plain revenue dialog, a goods missing from goodsList is reported as index 0,
        // the first row.
        final int[] index = {GoodsDialogUtil.getKeys(goodsList).indexOf(GoodsDialogUtil.buildGoodsKey(goods))};
        if (index[0] == -1) {
            index[0] = 0;
        }
        btn_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btn_cost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_price.setText(vipprice[0]);
            }
        });
        btn_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_price.setText(outprice[0]);
            }
        });
        Selection.selectAll(et_count.getText());
        SoftInputHelper.showSoftInputDelayed(et_count);
        // Filled at click time from the batch fields, so the callback gets what is on screen.
        final Batch batch = new Batch();
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count = et_count.getText().toString();
                String price = et_price.getText().toString();
                // Discount text comes from et_discount even when its row is hidden.
                String discount = et_discount.getText().toString();
                batch.setBatch_no(tv_batch.getText().toString());
                batch.setProductDate(et_product_date.getText().toString());
                batch.setExpirDate(et_expir_date.getText().toString());
                if (cover != null) {
                    cover.onSure(count, price, discount, batch, index[0]);
                }
                dialog.dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only in needGray mode does the right button report through add; otherwise it
                // closes.
                if (needGray) {
                    String count = et_count.getText().toString();
                    String price = et_price.getText().toString();
                    String discount = et_discount.getText().toString();
                    batch.setBatch_no(tv_batch.getText().toString());
                    batch.setProductDate(et_product_date.getText().toString());
                    batch.setExpirDate(et_expir_date.getText().toString());
                    if (add != null) {
                        add.onSure(count, price, discount, batch, index[0]);
                    }
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        btn_mid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }


    /**
     * Lets the user pick a batch for one item and branch from a list, search by batch-number
     * substring, type or scan a number and add it, or cancel. The list starts loading unfiltered
     * when the dialog opens, and each search replaces it. With isConnectToServer the remote
     * goods-list view is joined with stock quantities; otherwise the local Batch table is read,
     * where branch '*' matches any branch.
     */
    public static void showBatchDialog(Context context, String item_id, String branch_no, Connection connection, boolean isConnectToServer, final BatchCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_batch);
        final List<Batch> batchList = new ArrayList<>();
        final ListView lv = (ListView) dialog.findViewById(R.id.lv_content);
        // The adapter wraps batchList itself. The list is changed only on the main thread, and the
        // adapter learns of changes through message 99.
        final BatchAdapter batchAdapter = new BatchAdapter(context, batchList);
        final EditText et_batch_no = (EditText) dialog.findViewById(R.id.et_batch_no);
        ImageButton btn_search = (ImageButton) dialog.findViewById(R.id.btn_search);
        ImageButton btn_add = (ImageButton) dialog.findViewById(R.id.btn_add);
        // The progress bar is shown when a load starts and hidden only by message 99.
        final ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);

        lv.setAdapter(batchAdapter);
        // 11: scanned batch number, 99: batch list loaded
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The handler comes from the no-argument constructor, so it uses the looper of the
                // thread calling showBatchDialog; that must be the main thread, since both cases
                // touch views. For 11, msg.obj holds the scanned text, which replaces the search
                // field after a tone.
                if (msg.what == 11) {
                    BaseApplication.getInstance().playRingtone();
                    et_batch_no.setText(msg.obj.toString());
                } else if (msg.what == 99) {
                    batchAdapter.notifyDataSetChanged();
                    progress.setVisibility(View.GONE);
                }
            }
        };
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the worker starts; message 99 at the end of the worker hides it.
                progress.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Results are collected here and replace the previous list on the main
                        // thread instead of adding to it.
                        final List<Batch> found = new ArrayList<>();
                        boolean queryFailed = false;
                        if (isConnectToServer) {
                            // branch_no is bound twice, once in the stock subquery and once on the
                            // outer row. The left join keeps batches that have no stock row.
                            String sql = "select a.*,b.stock_qty from v_ZJJ_goods_list a left join(select * from v_ZJJ_goods_stock_qty where branch_no =?)b " +
                                    "on a.item_id=b.item_id and a.batch_no=b.batch_no and a.Branch_no=b.branch_no where a.item_id= ?" +
                                    " and  a.Branch_no=? and a.batch_no like ?";
                            // Only the SQL template is logged; the bound values are not.
                            Log.e("sql2", sql);
                            ResultSet rs;
                            try {
                                PreparedStatement stmt = connection.prepareStatement(sql);
                                stmt.setString(1, branch_no);
                                stmt.setString(2, item_id);
                                stmt.setString(3, branch_no);
                                // The search text is wrapped in '%', so it matches anywhere in the
                                // batch number, and an empty field matches every batch of the
                                // item.
                                stmt.setString(4, "%" + et_batch_no.getText().toString() + "%");
                                rs = stmt.executeQuery();
                                while (rs.next()) {
                                    Batch batch = new Batch();
                                    batch.setBatch_no(rs.getString("batch_no"));
                                    String rs_productDate = rs.getString("productDate");
                                    String rs_expirDate = rs.getString("expirDate");
                                    // With no stock row the column is SQL NULL, which getDouble
                                    // returns as 0.
                                    double stock_qty = rs.getDouble("stock_qty");
                                    // Null dates become "" before DateUtils parses and reformats
                                    // them.
                                    rs_productDate = rs_productDate == null ? "" : rs_productDate;
                                    rs_expirDate = rs_expirDate == null ? "" : rs_expirDate;
                                    String productDate = DateUtils.formatDate(DateUtils.parseDate(rs_productDate));
                                    String expirDate = DateUtils.formatDate(DateUtils.parseDate(rs_expirDate));
                                    batch.setProductDate(productDate);
                                    batch.setExpirDate(expirDate);
                                    batch.setQty(stock_qty);
                                    found.add(batch);
                                }
                                rs.close();
                                stmt.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                                // A failure keeps the rows read so far and switches the toast to
                                // the failure text.
                                queryFailed = true;
                            }
                        } else {
                            // Offline search uses the same contains-match on batch number and
                            // accepts rows whose branch is the given one or '*'.
                            List<Batch> dbBatchList = BaseApplication.getInstance().getDaoSession().getBatchDao().queryBuilder()
                                    .where(BatchDao.Properties.Item_id.eq(item_id), BatchDao.Properties.Batch_no.like("%" + et_batch_no.getText().toString() + "%"), BatchDao.Properties.Branch_no.in(branch_no, "*")).list();
                            found.addAll(dbBatchList);
                        }
                        // Toast, list swap and message 99 go through the same handler in this
                        // order, so the adapter is notified only after the new rows are in place.
                        postQueryOutcome(h, context, queryFailed, found.size() == 0, "批号查询失败", "无该商品批号记录");
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clear then add replaces earlier results, so repeated searches do
                                // not pile up rows.
                                batchList.clear();
                                batchList.addAll(found);
                            }
                        });
                        h.sendEmptyMessage(99);
                    }
                }).start();
            }
        });

        // A ScanEvent delivering to h with what 11 is created only when AppConfig.scanEnabled is
        // false. When it is true, e stays null and each scan_stop call below is skipped.
        final ScanEvent e = AppConfig.scanEnabled ? null : new ScanEvent(context, h, 11);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every key code goes to ScanConnect.receive, and returning true marks the key as
                // handled. The dialog's default key handling, back included, therefore does not
                // run; the cancel text view, a row tap or the add button close it.
                ScanConnect.receive(keyCode);
                return true;
            }
        });

        // Initial load without a batch filter. The query runs on a background thread and the
        // list is filled on the main thread when it finishes.
        progress.setVisibility(View.VISIBLE);
        // Initial unfiltered load, started while the dialog is being set up, with the same
        // server-or-local split as the search.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Batch> found = new ArrayList<>();
                boolean queryFailed = false;
                // Same join as the search but without the batch-number filter.
                if (isConnectToServer) {
                    String sql = "select a.*,b.stock_qty from v_ZJJ_goods_list a left JOIN (select * from v_ZJJ_goods_stock_qty where branch_no =?)b " +
                            "on a.item_id=b.item_id and a.batch_no=b.batch_no and a.Branch_no=b.branch_no" +
                            " where a.item_id= ? and a.Branch_no=?";
                    Log.e("sql", sql);
                    ResultSet rs;
                    try {
                        PreparedStatement stmt = connection.prepareStatement(sql);
                        stmt.setString(1, branch_no);
                        stmt.setString(2, item_id);
                        stmt.setString(3, branch_no);
                        rs = stmt.executeQuery();
                        while (rs.next()) {
                            Batch batch = new Batch();
                            batch.setBatch_no(rs.getString("batch_no"));
                            String rs_productDate = rs.getString("productDate");
                            String rs_expirDate = rs.getString("expirDate");
                            double stock_qty = rs.getDouble("stock_qty");
                            rs_productDate = rs_productDate == null ? "" : rs_productDate;
                            rs_expirDate = rs_expirDate == null ? "" : rs_expirDate;
                            String productDate = DateUtils.formatDate(DateUtils.parseDate(rs_productDate));
                            String expirDate = DateUtils.formatDate(DateUtils.parseDate(rs_expirDate));
                            batch.setProductDate(productDate);
                            batch.setExpirDate(expirDate);
                            batch.setQty(stock_qty);
                            found.add(batch);
                        }
                        rs.close();
                        stmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        queryFailed = true;
                    }
                } else {
                    // Local load takes every batch of the item for the branch or for '*'.
                    List<Batch> dbBatchList = BaseApplication.getInstance().getDaoSession().getBatchDao().queryBuilder()
                            .where(BatchDao.Properties.Item_id.eq(item_id), BatchDao.Properties.Branch_no.in(branch_no, "*")).list();
                    found.addAll(dbBatchList);
                }
                postQueryOutcome(h, context, queryFailed, found.size() == 0, "批号查询失败", "无该商品批号记录");
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only adds, without the clear that the search path does first.
                        batchList.addAll(found);
                    }
                });
                h.sendEmptyMessage(99);
            }
        }).start();

        // Adds a batch by number alone, for a batch not in the list.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new Batch carries only the typed number; dates and quantity are left unset.
                Batch batch = new Batch();
                batch.setBatch_no(et_batch_no.getText().toString());
                if (callback != null) {
                    callback.onBatchSelect(batch);
                }
                // dismiss and then cancel, followed by stopping the scan listener. The add,
                // row-pick and cancel paths all follow this same sequence.
                dialog.dismiss();
                dialog.cancel();
                if (e != null) {
                    e.scan_stop();
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    // The position indexes batchList directly, which matches the adapter because
                    // both use the same list.
                    callback.onBatchSelect(batchList.get(position));
                }
                dialog.dismiss();
                dialog.cancel();
                if (e != null) {
                    e.scan_stop();
                }
            }
        });
        ((TextView) dialog.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                if (e != null) {
                    e.scan_stop();
                }
            }
        });
        dialog.show();

        boolean is_limit_app = BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false);
        if (is_limit_app) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Asks for a count for one transfer item, showing its name and counter number. The counter row
     * is hidden when AppConfig.mode is 10 or more, and input passes through CountInputFilter.
     */
    public static void showTransferCountDialog(Context context, TransferItem item, final CountCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_select_goods_count);
        TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
        TextView tv_counterno = (TextView) dialog.findViewById(R.id.tv_counterno);
        final EditText et_count = (EditText) dialog.findViewById(R.id.et_count);
        et_count.setFilters(new InputFilter[]{new CountInputFilter()});
        Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
        Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
        tv_name.setText(item.getName());
        tv_counterno.setText(item.getCounterNO());
        LinearLayout ll_couner_no = (LinearLayout) dialog.findViewById(R.id.ll_couner_no);
        if (AppConfig.mode >= 10) {
            ll_couner_no.setVisibility(View.GONE);
        }
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a fresh {0} index and type false with the raw count text.
                int[] index = new int[]{0};
                callback.onSure(index, et_count.getText().toString(), false);
                dialog.dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel notifies the callback. The callback is used without a null check on both
                // buttons here, so it must not be null.
                callback.onCancel();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same count prompt for a CheckGoods item, showing only its name. Cancel just dismisses, and
     * onCancel is not called.
     */
    public static void showGoodsCountDialog(Context context, CheckGoods goods, final CountCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_goods_count);
        TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
        final EditText et_count = (EditText) dialog.findViewById(R.id.et_count);
        et_count.setFilters(new InputFilter[]{new CountInputFilter()});
        Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
        Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
        tv_name.setText(goods.getGoodsname());
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] index = new int[]{0};
                // Count text goes out unparsed, with index {0} and type false as in the transfer
                // prompt.
                callback.onSure(index, et_count.getText().toString(), false);
                dialog.dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Single-action listener, used for plain confirms and, in showTwoButtonDialog and
     * showContinueDialog, once per button.
     */
    public interface OkCallback {
        void onSure();
    }

    /**
     * Two-outcome listener; showConfirmDialog calls onCancel from the right button.
     */
    public interface ConfirmCallback {
        void onSure();

        void onCancel();
    }

    /**
     * onSure gets the trimmed field text; onCancel runs from the right button.
     */
    public interface InputCallback {
        void onSure(String str);

        void onCancel();
    }


    /**
     * Receives the tapped row position from the list dialogs.
     */
    public interface ItemCallback {
        public void onItemSelect(int pos);
    }

    /**
     * Receives either a row from the batch list or a new Batch holding only the typed number.
     */
    public interface BatchCallback {
        public void onBatchSelect(Batch batch);
    }

    /**
     * Receives the price text of the chosen history row: normalised through Double on the server
     * path, as stored on the local path.
     */
    public interface PriceCallback {
        public void onPriceSelect(String price);
    }

    /**
     * count, price and discount are raw field texts. From showRevenueProductDialog, discount and
     * batch are null and index can be -1; from the last-price variant a missing goods gives index
     * 0.
     */
    public interface SaleCallback {
        public void onSure(String count, String price, String discount, Batch batch, int index);
    }

    /**
     * Count-only report from showProductCountDialog, with a Batch filled from its batch fields.
     */
    public interface BatchSaleCallback {
        public void onSure(String count, Batch batch, int index);
    }

    /**
     * Count and price report from showDistributionCountDialog, with a Batch filled from its batch
     * fields and the goods' position in the list.
     */
    public interface PriceBatchCallback {
        public void onSure(String count, String price, Batch batch, int index);
    }

    /**
     * In the count prompts shown here, index is a new {0} array and type is false.
     */
    public interface CountCallback {

        public void onSure(int[] index, String count, boolean type);

        public void onCancel();
    }


}
