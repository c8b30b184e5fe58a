/*
 * Shows VIP plan prices for one of three levels with up to three durations, and reports a purchase
 * for the current choice. mTypeCode holds the level, 1 to 3, set by setCurrentLevel from a "1001"
 * to "1003" code. mMonthCode holds the duration, 1, 3 or 12, set through setCurrentPrice when a
 * duration row is clicked. Choosing a level swaps the images and price texts from resources,
 * resets the duration to 12 and refreshes the remaining-days line from the VipStatus given to
 * setVipStatus. The purchase button turns the pair into a product id, a level code, a price and a
 * day count for the listener.
 */
package com.elrimex.hookup.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrimex.hookup.R;
import com.elrimex.hookup.bean.VipStatus;

public class VipPriceView extends FrameLayout {

    private LinearLayout ll_month_12, ll_month_03, ll_month_01;
    private ImageView iv_month_12, iv_month_03, iv_month_01, iv_check_12, iv_check_03, iv_check_01;
    private TextView tv_price_sal_12, tv_price_sal_03, tv_price_sal_01;
    private TextView tv_price_per_12, tv_price_per_03, tv_price_per_01;
    private TextView tv_price_ori_12, tv_price_ori_03, tv_price_ori_01;
    private TextView tv_time, tv_purchase;

    /**
     * Null until setVipStatus is called, and while it is null updateVipStatus leaves tv_time as
     * the layout set it.
     */
    private VipStatus mVipStatus;
    private OnPurchaseListener mListener;

    /**
     * Both codes start at the values that setCurrentLevel("1003") in viewInit sets again: level 3
     * and 12 months.
     */
    private int mTypeCode = 3;
    private int mMonthCode = 12;

    /**
     * The price and day count passed here come from buildPrice and buildDays, not from the
     * displayed price texts, so changing a price resource does not change what is reported.
     */
    public interface OnPurchaseListener {
        void onPurchase(String sku, String type, double price, int validDate);
    }

    public VipPriceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit(context);
    }

    public VipPriceView(@NonNull Context context) {
        this(context, null);
    }

    public VipPriceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("InflateParams")
    private void viewInit(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_vip_price, null);

        ll_month_12 = view.findViewById(R.id.ll_month_12);
        ll_month_03 = view.findViewById(R.id.ll_month_3);
        ll_month_01 = view.findViewById(R.id.ll_month_1);

        iv_month_12 = view.findViewById(R.id.iv_month_12);
        iv_month_03 = view.findViewById(R.id.iv_month_3);
        iv_month_01 = view.findViewById(R.id.iv_month_1);

        tv_price_sal_12 = view.findViewById(R.id.tv_price_sal_12);
        tv_price_sal_03 = view.findViewById(R.id.tv_price_sal_3);
        tv_price_sal_01 = view.findViewById(R.id.tv_price_sal_1);

        tv_price_per_12 = view.findViewById(R.id.tv_price_per_12);
        tv_price_per_03 = view.findViewById(R.id.tv_price_per_3);
        tv_price_per_01 = view.findViewById(R.id.tv_price_per_1);

        tv_price_ori_12 = view.findViewById(R.id.tv_price_ori_12);
        tv_price_ori_03 = view.findViewById(R.id.tv_price_ori_3);
        tv_price_ori_01 = view.findViewById(R.id.tv_price_ori_1);

        iv_check_12 = view.findViewById(R.id.iv_check_12);
        iv_check_03 = view.findViewById(R.id.iv_check_3);
        iv_check_01 = view.findViewById(R.id.iv_check_1);

        tv_time = view.findViewById(R.id.tv_time);
        tv_purchase = view.findViewById(R.id.tv_purchase);

        addView(view);

        // Runs after every view field is bound, because it writes to all of them. mVipStatus is
        // still null here, so no remaining-days text is set yet.
        setCurrentLevel("1003");
        ll_month_12.setOnClickListener(v -> setCurrentPrice(12));
        ll_month_03.setOnClickListener(v -> setCurrentPrice(3));
        ll_month_01.setOnClickListener(v -> setCurrentPrice(1));
        // Reads both codes at click time. For example, level 2 with the 3-month row selected
        // reports type "1002", price 28.99 and 93 days.
        tv_purchase.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onPurchase(buildSku(mTypeCode, mMonthCode),
                        buildVipType(mTypeCode), buildPrice(mTypeCode, mMonthCode), buildDays(mMonthCode));
            }
        });
    }

    public void setOnPurchaseListener(OnPurchaseListener listener) {
        mListener = listener;
    }

    /**
     * Stores the status and redraws the remaining-days line for the current level. Passing null
     * keeps the old text, because updateVipStatus skips null.
     */
    public void setVipStatus(VipStatus vipStatus) {
        mVipStatus = vipStatus;
        updateVipStatus();
    }

    /**
     * Any code other than "1001", "1002" or "1003" is treated as "1003", but a null type throws a
     * NullPointerException at the String switch. Levels 1 and 2 show all three duration rows and
     * hide only the 1-month original price. Level 3 hides the 1-month row and the 3- and 1-month
     * original prices.
     */
    public void setCurrentLevel(String type) {
        int month12Res, month03Res, month01Res;
        int priceSal12Id, priceSal03Id, priceSal01Id;
        int pricePer12Id, pricePer03Id, pricePer01Id;
        int priceOri12Id, priceOri03Id, priceOri01Id;

        switch (type) {
            case "1001":
                mTypeCode = 1;
                month12Res = R.drawable.ui_vip_level_1_12;
                month03Res = R.drawable.ui_vip_level_1_3;
                month01Res = R.drawable.ui_vip_level_1_1;
                priceSal12Id = R.string.price_level_1_sal_12;
                priceSal03Id = R.string.price_level_1_sal_3;
                priceSal01Id = R.string.price_level_1_sal_1;
                pricePer12Id = R.string.price_level_1_per_12;
                pricePer03Id = R.string.price_level_1_per_3;
                pricePer01Id = R.string.price_level_1_per_1;
                priceOri12Id = R.string.price_level_1_ori_12;
                priceOri03Id = R.string.price_level_1_ori_3;
                priceOri01Id = R.string.price_level_1_ori_1;
                ll_month_12.setVisibility(View.VISIBLE);
                ll_month_03.setVisibility(View.VISIBLE);
                ll_month_01.setVisibility(View.VISIBLE);
                tv_price_ori_12.setVisibility(View.VISIBLE);
                tv_price_ori_03.setVisibility(View.VISIBLE);
                tv_price_ori_01.setVisibility(View.GONE);
                break;
            case "1002":
                mTypeCode = 2;
                month12Res = R.drawable.ui_vip_level_2_12;
                month03Res = R.drawable.ui_vip_level_2_3;
                month01Res = R.drawable.ui_vip_level_2_1;
                priceSal12Id = R.string.price_level_2_sal_12;
                priceSal03Id = R.string.price_level_2_sal_3;
                priceSal01Id = R.string.price_level_2_sal_1;
                pricePer12Id = R.string.price_level_2_per_12;
                pricePer03Id = R.string.price_level_2_per_3;
                pricePer01Id = R.string.price_level_2_per_1;
                priceOri12Id = R.string.price_level_2_ori_12;
                priceOri03Id = R.string.price_level_2_ori_3;
                priceOri01Id = R.string.price_level_2_ori_1;
                ll_month_12.setVisibility(View.VISIBLE);
                ll_month_03.setVisibility(View.VISIBLE);
                ll_month_01.setVisibility(View.VISIBLE);
                tv_price_ori_12.setVisibility(View.VISIBLE);
                tv_price_ori_03.setVisibility(View.VISIBLE);
                tv_price_ori_01.setVisibility(View.GONE);
                break;
            case "1003":
                mTypeCode = 3;
                month12Res = R.drawable.ui_vip_level_3_12;
                month03Res = R.drawable.ui_vip_level_3_3;
                month01Res = R.drawable.ui_vip_level_3_1;
                priceSal12Id = R.string.price_level_3_sal_12;
                priceSal03Id = R.string.price_level_3_sal_3;
                priceSal01Id = R.string.price_level_3_sal_1;
                pricePer12Id = R.string.price_level_3_per_12;
                pricePer03Id = R.string.price_level_3_per_3;
                pricePer01Id = R.string.price_level_3_per_1;
                priceOri12Id = R.string.price_level_3_ori_12;
                priceOri03Id = R.string.price_level_3_ori_3;
                priceOri01Id = R.string.price_level_3_ori_1;
                ll_month_12.setVisibility(View.VISIBLE);
                ll_month_03.setVisibility(View.VISIBLE);
                ll_month_01.setVisibility(View.GONE);
                tv_price_ori_12.setVisibility(View.VISIBLE);
                tv_price_ori_03.setVisibility(View.GONE);
                tv_price_ori_01.setVisibility(View.GONE);
                break;
            default:
                mTypeCode = 3;
                month12Res = R.drawable.ui_vip_level_3_12;
                month03Res = R.drawable.ui_vip_level_3_3;
                month01Res = R.drawable.ui_vip_level_3_1;
                priceSal12Id = R.string.price_level_3_sal_12;
                priceSal03Id = R.string.price_level_3_sal_3;
                priceSal01Id = R.string.price_level_3_sal_1;
                pricePer12Id = R.string.price_level_3_per_12;
                pricePer03Id = R.string.price_level_3_per_3;
                pricePer01Id = R.string.price_level_3_per_1;
                priceOri12Id = R.string.price_level_3_ori_12;
                priceOri03Id = R.string.price_level_3_ori_3;
                priceOri01Id = R.string.price_level_3_ori_1;
                ll_month_12.setVisibility(View.VISIBLE);
                ll_month_03.setVisibility(View.VISIBLE);
                ll_month_01.setVisibility(View.GONE);
                tv_price_ori_12.setVisibility(View.VISIBLE);
                tv_price_ori_03.setVisibility(View.GONE);
                tv_price_ori_01.setVisibility(View.GONE);
                break;
        }

        // The hidden views are still filled, so switching back to a level that shows them needs no
        // extra work.
        iv_month_12.setImageResource(month12Res);
        iv_month_03.setImageResource(month03Res);
        iv_month_01.setImageResource(month01Res);
        tv_price_sal_12.setText(priceSal12Id);
        tv_price_sal_03.setText(priceSal03Id);
        tv_price_sal_01.setText(priceSal01Id);
        tv_price_per_12.setText(pricePer12Id);
        tv_price_per_03.setText(pricePer03Id);
        tv_price_per_01.setText(pricePer01Id);
        tv_price_ori_12.setText(priceOri12Id);
        tv_price_ori_03.setText(priceOri03Id);
        tv_price_ori_01.setText(priceOri01Id);
        // Every level change resets the selection to 12 months. Because of this, level 3, which
        // hides the 1-month row, cannot keep a month code of 1 from an earlier level.
        setCurrentPrice(12);
        updateVipStatus();
    }

    /**
     * Each case marks exactly one check image as true. Any month other than 1 or 3 selects 12,
     * which also keeps mMonthCode within 1, 3 or 12.
     */
    private void setCurrentPrice(int month) {
        switch (month) {
            case 1:
                mMonthCode = 1;
                iv_check_12.setImageResource(R.drawable.ic_check_false);
                iv_check_03.setImageResource(R.drawable.ic_check_false);
                iv_check_01.setImageResource(R.drawable.ic_check_true);
                break;
            case 3:
                mMonthCode = 3;
                iv_check_12.setImageResource(R.drawable.ic_check_false);
                iv_check_03.setImageResource(R.drawable.ic_check_true);
                iv_check_01.setImageResource(R.drawable.ic_check_false);
                break;
            case 12:
                mMonthCode = 12;
                iv_check_12.setImageResource(R.drawable.ic_check_true);
                iv_check_03.setImageResource(R.drawable.ic_check_false);
                iv_check_01.setImageResource(R.drawable.ic_check_false);
                break;
            default:
                mMonthCode = 12;
                iv_check_12.setImageResource(R.drawable.ic_check_true);
                iv_check_03.setImageResource(R.drawable.ic_check_false);
                iv_check_01.setImageResource(R.drawable.ic_check_false);
                break;
        }
    }

    /**
     * Picks the left-days getter that matches mTypeCode; any other code uses the first-class
     * count, as level 3 does. Zero days shows text_vip_not_got in text_light. For example, 30 days
     * formats text_purchase_left with 30 and colors it primary.
     */
    private void updateVipStatus() {
        if (mVipStatus != null) {
            if (mTypeCode == 1) {
                tv_time.setText(mVipStatus.getStandardServiceLeftDays() == 0 ?
                        getContext().getString(R.string.text_vip_not_got) :
                        getContext().getString(R.string.text_purchase_left, mVipStatus.getStandardServiceLeftDays()));
                tv_time.setTextColor(getResources().getColor(mVipStatus.getStandardServiceLeftDays() == 0 ? R.color.text_light : R.color.primary));
            } else if (mTypeCode == 2) {
                tv_time.setText(mVipStatus.getPremiumServiceLeftDays() == 0 ?
                        getContext().getString(R.string.text_vip_not_got) :
                        getContext().getString(R.string.text_purchase_left, mVipStatus.getPremiumServiceLeftDays()));
                tv_time.setTextColor(getResources().getColor(mVipStatus.getPremiumServiceLeftDays() != 0 ? R.color.primary : R.color.text_light));
            } else if (mTypeCode == 3) {
                tv_time.setText(mVipStatus.getFirstClassServiceLeftDays() == 0 ?
                        getContext().getString(R.string.text_vip_not_got) :
                        getContext().getString(R.string.text_purchase_left, mVipStatus.getFirstClassServiceLeftDays()));
                tv_time.setTextColor(getResources().getColor(mVipStatus.getFirstClassServiceLeftDays() != 0 ? R.color.primary : R.color.text_light));
            } else {
                tv_time.setText(mVipStatus.getFirstClassServiceLeftDays() == 0 ?
                        getContext().getString(R.string.text_vip_not_got) :
                        getContext().getString(R.string.text_purchase_left, mVipStatus.getFirstClassServiceLeftDays()));
                tv_time.setTextColor(getResources().getColor(mVipStatus.getFirstClassServiceLeftDays() != 0 ? R.color.primary : R.color.text_light));
            }
        }
    }

    /**
     * The id is the hint_product_id format filled with the level code and the month code, for
     * example 2 and 3.
     */
    private String buildSku(int typeCode, int monthCode) {
        return getContext().getString(R.string.hint_product_id, typeCode, monthCode);
    }

    /**
     * The reverse of the mapping in setCurrentLevel: 1, 2 and 3 give "1001", "1002" and "1003",
     * and anything else gives "1003".
     */
    private String buildVipType(int typeCode) {
        return typeCode == 1 ? "1001" :
                typeCode == 2 ? "1002" :
                        typeCode == 3 ? "1003" :
                                "1003";
    }

    /**
     * A fixed price table keyed by level and months. For example, level 1 with 3 months gives
     * 23.99, and level 2 with 12 months gives 69.99. Months not in the table fall back to the
     * 12-month price.
     */
    private double buildPrice(int typeCode, int monthCode) {
        double price;
        if (typeCode == 1) {
            price = monthCode == 1 ? 9.99 :
                    monthCode == 3 ? 23.99 :
                            monthCode == 12 ? 59.99 :
                                    59.99;
        } else if (typeCode == 2) {
            price = monthCode == 1 ? 11.99 :
                    monthCode == 3 ? 28.99 :
                            monthCode == 12 ? 69.99 :
                                    69.99;
        } else if (typeCode == 3) {
            // Level 3 has no 1-month price, so a month code of 1 would give 99.99. setCurrentLevel
            // hides that row and resets the code to 12, so this case is not reached through the
            // view.
            price = monthCode == 3 ? 45.99 :
                    monthCode == 12 ? 99.99 :
                            99.99;
        } else {
            price = monthCode == 3 ? 45.99 :
                    monthCode == 12 ? 99.99 :
                            99.99;
        }
        return price;
    }

    /**
     * Counts 31 days per month, so 1, 3 and 12 months give 31, 93 and 372 days.
     */
    private int buildDays(int monthCode) {
        return monthCode * 31;
    }
}
