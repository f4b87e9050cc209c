/*
 * Shows package cards with a single selection, kept as per-position flags in selectionMap and
 * mirrored in selectedPosition. updatePackages replaces the list and seeds the selection from
 * is_default. Tapping a card moves the selection and redraws all cards. getSelectedPackage reads
 * the selection back from the map. getDefaultPackage scans the list for is_default 1 regardless of
 * clicks.
 */
package com.cylario.android.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cylario.android.R
import com.cylario.android.bean.ResultForBuyPackagesInfo
import app.util.ProgressHelper
import app.util.ViewUtils

class PackagesItemAdapter(context: Context) : RecyclerView.Adapter<PackagesItemAdapter.MyHolder>() {

    /**
     * Maps position to selected flag. updatePackages writes one entry per index, while a click
     * touches only the old and new positions.
     */
    private val selectionMap: ArrayMap<Int, Boolean> = ArrayMap()
    var context: Context
    var packages: MutableList<ResultForBuyPackagesInfo.DataBean>? = ArrayList<ResultForBuyPackagesInfo.DataBean>()
    /**
     * Last tapped index, also set to the default index by updatePackages.
     */
    var clickedPosition = 0
    var selectedPosition = -1 //标识加载recycleview最初的选中VIP套餐

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_buy_pkg)
        val cardView: CardView = itemView.findViewById(R.id.card_pkg)
        val nameView: TextView = itemView.findViewById(R.id.tv_pkg_name)
        val priceView: TextView = itemView.findViewById(R.id.tv_pkg_price)
        val originPriceView: TextView = itemView.findViewById(R.id.tv_pkg_origin_price)
        val couponView: TextView = itemView.findViewById(R.id.tv_pkg_use_coupon)
        val topImage: ImageView = itemView.findViewById(R.id.img_top_title)
        val topTitleView: TextView = itemView.findViewById(R.id.tv_top_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_buy_packages_item, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The first card gets 20dp start and 5dp end margin, the last 5dp and 20dp, and the rest
        // 5dp on both sides. A single card takes the first-card branch.
        if (position == 0) {
            val cardViewLayoutParams = holder.cardView.layoutParams
            val layoutParamsFirst: ConstraintLayout.LayoutParams = cardViewLayoutParams as ConstraintLayout.LayoutParams
            layoutParamsFirst.setMarginStart(ViewUtils.dp2px(context, 20))
            layoutParamsFirst.setMarginEnd(ViewUtils.dp2px(context, 5))
            holder.cardView.layoutParams = layoutParamsFirst
            Log.e("onBindViewHolder", "0 " + position)
        } else if (position == (packages?.size ?: 0) - 1) {
            val cardViewLayoutParams = holder.cardView.layoutParams
            val layoutParamsLast = cardViewLayoutParams as ConstraintLayout.LayoutParams
            layoutParamsLast.setMarginStart(ViewUtils.dp2px(context, 5))
            layoutParamsLast.setMarginEnd(ViewUtils.dp2px(context, 20))
            holder.cardView.layoutParams = layoutParamsLast
        } else {
            val cardViewLayoutParams = holder.cardView.layoutParams
            val layoutParamsOther: ConstraintLayout.LayoutParams = cardViewLayoutParams as ConstraintLayout.LayoutParams
            layoutParamsOther.setMarginStart(ViewUtils.dp2px(context, 5))
            layoutParamsOther.setMarginEnd(ViewUtils.dp2px(context, 5))
            holder.cardView.layoutParams = layoutParamsOther
        }
        // A null entry leaves the card with only its margins updated.
        packages?.get(position)?.let {
            holder.nameView.text = it.name ?: ""
            // The price's string form follows the yuan sign.
            holder.priceView.text = """￥%s""".format(it.price)
            holder.originPriceView.text = it.sub_title ?: ""
            // couponView is set invisible below on every bind, so only originPriceView shows the
            // sub_title.
            holder.couponView.text = it.sub_title ?: ""
            // The title badge and its bundled image appear only when title is non-empty; they are
            // hidden again on recycled holders.
            if (TextUtils.isEmpty(it.title)) {
                ProgressHelper.hideView(holder.topTitleView)
                ProgressHelper.hideView(holder.topImage)
            } else {
                ProgressHelper.showView(holder.topTitleView)
                ProgressHelper.showView(holder.topImage)
                holder.topTitleView.text = it.title
                holder.topTitleView.setTextColor(Color.parseColor("#6C4E1F"))
                Glide.with(context)?.load(R.mipmap.vip_best_tag)?.into(holder.topImage)
            }

            holder.nameView.setTextColor(Color.parseColor("#6C4E1F"))
            holder.priceView.setTextColor(Color.parseColor("#6C4E1F"))
            holder.originPriceView.setTextColor(Color.parseColor("#D6B084"))
            // Colors and visibility are reset on each bind because holders are recycled between
            // packages.
            if (holder.couponView.visibility != View.INVISIBLE) holder.couponView.visibility = View.INVISIBLE
            if (holder.originPriceView.visibility != View.VISIBLE) holder.originPriceView.visibility = View.VISIBLE
            // A position with no map entry counts as unselected.
            if (selectionMap[position] == true) {
                holder.itemLayout.setBackgroundResource(R.drawable.select_vip_pkg_bg)
            } else {
                holder.itemLayout.setBackgroundColor(Color.WHITE)
            }
            // The listener captures the bound position and is replaced on each bind. Tapping the
            // already-selected card does nothing.
            holder.cardView.setOnClickListener {
                clickedPosition = position
                if (selectedPosition != clickedPosition) {
                    // Example: selected 2, tap 0 sets map[2]=false and map[0]=true, then
                    // selectedPosition becomes 0. With nothing selected this writes a -1 key,
                    // which is harmless because only true values are read.
                    selectionMap[selectedPosition] = false
                    selectionMap[clickedPosition] = true
                    selectedPosition = clickedPosition
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return packages?.size ?: 0
    }

    init {
        this.context = context
    }

    /**
     * Returns the package for the first key found marked true, or null when none is marked.
     */
    fun getSelectedPackage(): ResultForBuyPackagesInfo.DataBean? {
        var selectedIndex: Int = -1
        for ((key, value) in selectionMap) {
            if (value == true) {
                selectedIndex = key
                break
            }
        }
        return if (selectedIndex == -1) null else packages?.get(selectedIndex)
    }

    /**
     * Returns the first package with is_default 1, or null when the list is null, empty or has no
     * default.
     */
    fun getDefaultPackage(): ResultForBuyPackagesInfo.DataBean? {
        var defaultPkg: ResultForBuyPackagesInfo.DataBean? = null
        if ((packages?.size ?: 0) > 0) {
            for (pkg in packages!!) {
                if (pkg.is_default == 1) {
                    defaultPkg = pkg
                    break
                }
            }
        }
        return defaultPkg
    }

    /**
     * A null list is ignored and the current one kept. Selection is rebuilt from is_default alone;
     * the old one is dropped. With several defaults all are marked, and selectedPosition ends at the
     * last.
     */
    fun updatePackages(packageItems: MutableList<ResultForBuyPackagesInfo.DataBean>?) {
        if (packageItems == null) return
        packages = packageItems
        selectionMap.clear()
        selectedPosition = -1
        packages?.indices?.forEach {
            if (packages?.get(it)?.is_default == 1) {
                // Kept in step with selectedPosition so a later tap compares against the default.
                clickedPosition = it
                selectedPosition = it
                selectionMap[it] = true
            } else {
                selectionMap[it] = false
            }
        }
        notifyDataSetChanged()
    }
}
