/*
 * Shows shop categories in a RecyclerView, each row with a name, a Picasso-loaded icon and a
 * coloured label, and reports clicks with the category's objectID, image and name. The label
 * colour comes from counter, which the adapter keeps across all binds rather than deriving from
 * the position. A row's colour therefore depends on how many binds came before it, including
 * rebinds while scrolling.
 */
package com.cyvolia.utrac.buyer.adapters

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.CategoriesEntity
import com.cyvolia.utrac.buyer.fragments.ShopsMainFragment
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.category_layout.view.*

import java.util.ArrayList

class CategoriesAdapter(private val categories: ArrayList<CategoriesEntity>,var context: Activity,private var fragment: ShopsMainFragment,var onCardClicked: OnCardClicked) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var categoryHolder: CatViewHolder
    var counter = 1
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.category_layout, parent, false)
        return CatViewHolder(layoutView)
    }

    override fun getItemCount(): Int {

        return categories.size


    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = categories[position]

        // onCreateViewHolder only ever creates CatViewHolder, so this cast holds for every row.
        categoryHolder = holder as CatViewHolder

        categoryHolder.catName.text = item.category
        if (item.image != null) {
            Picasso.get().load(item.image).into(categoryHolder.catIcon)
        } else {
            // Cancelling the pending load stops an earlier request for a recycled holder from
            // filling the icon after it has been cleared.
            Picasso.get().cancelRequest(categoryHolder.catIcon)
            categoryHolder.catIcon.setImageDrawable(null)
        }
        holder.itemView.setOnClickListener {
            // The entry is read again from categories at click time, using the position captured
            // at bind.
            onCardClicked.onCardClicked(
                categories[position].objectID,
                categories[position].image,
                categories[position].category
            )
        }

        // Label colours cycle through three colours in bind order
        val color = when(counter){
            // Starting at 1, binds give primary, purple and orange, and the third bind resets
            // counter to 1, so the fourth bind is primary again.
            1 ->{
                counter++
                R.color.colorPrimary
            }
            2->{
                counter++
                R.color.quantum_purple
            }
            3->{
                counter = 1
                R.color.orange
            }
            else ->R.color.colorPrimary
        }

        // mutate gives this row its own drawable state, so setting the colour does not tint other
        // rows sharing the same background resource. The cast requires the label background to be
        // a GradientDrawable.
        val drawable = holder.labelLay.background.mutate() as (GradientDrawable);
        drawable.setColor(ContextCompat.getColor(context,color))
        holder.labelLay.background = drawable
    }

    class CatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val catIcon: ImageView = itemView.category_icon
        val catName: TextView = itemView.category_txt
        val labelLay: LinearLayout = itemView.label

    }

    interface OnCardClicked {
        fun onCardClicked(categoryID: String, categoryImg: String, categoryName: String)
    }

}
