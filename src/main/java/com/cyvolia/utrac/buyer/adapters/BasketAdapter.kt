/*
 * Shows the shopping basket as a RecyclerView list and lets the buyer change quantities, notes and
 * option choices for each line. onBindViewHolder fills each row from its CartItem and wires the
 * row buttons and two dialogs: one for adding a note, and one for editing options, count and note.
 * Every quantity change also moves the order total held by CheckoutFragment, through addPrice and
 * subPrice by one unit price. The option editor is built by setOptionsV2 and priced by
 * calculateTotalPrice. Both share the adapter fields array and total, so array must be set before
 * the editor is built.
 */
package com.cyvolia.utrac.buyer.adapters

import android.app.Activity
import android.app.Dialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.AdditionalOptions
import com.cyvolia.utrac.buyer.entities.CartItem
import com.cyvolia.utrac.buyer.entities.OptionsList
import com.cyvolia.utrac.buyer.entities.ShopMenuEntity
import com.cyvolia.utrac.buyer.fragments.CheckoutFragment
import com.cyvolia.utrac.main.data.CountryProfile
import com.cyvolia.utrac.signup.helpers.ConfigPreferences
import com.squareup.picasso.Picasso
import java.util.Locale

/**
 * Adapter over the caller's cartItems list, which it edits in place: it removes lines and changes
 * counts, notes, prices and option flags. context inflates the dialog layouts, and fragment
 * receives every price change.
 */
class BasketAdapter(
    val cartItems: ArrayList<CartItem>,
    var context: Activity,
    private var fragment: CheckoutFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Caches the row's views once per inflated row so that binding does not repeat the lookups.
     */
    class BasketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemImage = itemView.findViewById<ImageView>(R.id.itemThumbnail)
        val itemQuantity = itemView.findViewById<TextView>(R.id.numOfOrders)
        val itemName = itemView.findViewById<TextView>(R.id.itemName)
        val singleItemPrice = itemView.findViewById<TextView>(R.id.itemPrice)
        val totalPrice = itemView.findViewById<TextView>(R.id.itemsTotal)
        val totalQuantity = itemView.findViewById<TextView>(R.id.totalQuantity)
        val addBtn = itemView.findViewById<Button>(R.id.basketAddBtn)
        val subBtn = itemView.findViewById<Button>(R.id.basketSubBtn)
        val addNote = itemView.findViewById<Button>(R.id.addNote)
        val noteText = itemView.findViewById<TextView>(R.id.noteText)
        val itemCard = itemView.findViewById<CardView>(R.id.cardView14)
        val optionsText = itemView.findViewById<TextView>(R.id.options)
    }

    /**
     * Running price of the line being edited in the option dialog. calculateTotalPrice sets it to
     * (base price + option extras) × count, and the dialog's Done handler reads it. Only one row's
     * dialog uses it at a time.
     */
    var total = 0.0
    var flag = false
    var priceWithOptions = 0.0
    /**
     * Option groups of the line whose dialog is being opened. Each dialog opener assigns it first,
     * and setOptionsV2 builds the dialog's sections from it.
     */
    var array: ArrayList<OptionsList> = ArrayList()

    var newOptions: ArrayList<OptionsList> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.basket_item_layout_ogliv, parent, false)
        // The row is inflated with attachToRoot false because RecyclerView attaches the returned
        // holder's view itself.
        return BasketViewHolder(v)
    }

    override fun getItemCount(): Int {
        return cartItems.size
    }

    /**
     * Read-only dialog that shows a saved note. Clearing the window background leaves only the
     * layout's own drawing visible.
     */
    private fun showNote(note: String) {
        val noteDialog = Dialog(context)
        noteDialog.setContentView(R.layout.item_note)
        val noteTxt = noteDialog.findViewById<TextView>(R.id.noteText)
        val close = noteDialog.findViewById<ImageView>(R.id.close)
        noteTxt.text = note
        close.setOnClickListener {
            noteDialog.dismiss()
        }
        noteDialog.window?.setBackgroundDrawable(null)
        noteDialog.show()
    }

    /**
     * Binds one cart line. The click listeners set here capture this row's item and the local
     * totalPrice, so their running line total lasts until the row is bound again.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val preferences = ConfigPreferences.getPreferences(context)
        val country = ConfigPreferences.getString(preferences, "Country")
        // The currency text below uses countryProfile!!, so binding throws if no profile exists
        // for the stored country.
        val countryProfile = CountryProfile.getInsrtance(context, country)
        val item = cartItems[position]
        holder as BasketViewHolder
        if (item.item.image != null) {
            Picasso.get().load(item.item.image).into(holder.itemImage)
        } else {
            // A recycled holder may still have a load pending for its previous item. Cancelling it
            // stops an old image from arriving after the view is cleared.
            Picasso.get().cancelRequest(holder.itemImage)
            holder.itemImage.setImageDrawable(null)
        }

        // Each selected choice is appended with a leading " , ". For example, choices Cheese and
        // Sauce give " , Cheese , Sauce". With no selected choices the text stays empty.
        var optionsString: String = ""

        for (list in item.item.options) {
            val options = list.options
            for (op in options) {
                if (op.selected) {
                    optionsString += " , " + op.name
                }
            }
        }

        holder.optionsText.text = optionsString

        // An empty note shows the add-note button. Otherwise the note text is shown instead, with
        // two leading spaces.
        if (item.item.note.isEmpty()) {
            holder.addNote.visibility = View.VISIBLE
            holder.noteText.visibility = View.GONE
        } else {
            holder.addNote.visibility = View.GONE
            holder.noteText.text = "  ${item.item.note}"
            holder.noteText.visibility = View.VISIBLE
        }

        holder.noteText.setOnClickListener {
            showNote(item.item.note)
        }

        // Row views are filled from numOfItems, which every handler keeps equal to item.count.
        holder.itemQuantity.text = item.numOfItems.toString()
        holder.itemName.text = item.item.title
        // totalPrice means different things. For a line with options it holds one unit, so unit
        // 2.5 with count 3 shows 2.50 and 7.50. For a line without options it holds the whole
        // line, and the unit shown is item.price.
        if (item.item.options.size > 0) {
            holder.singleItemPrice.text =
                "${String.format(Locale.ENGLISH, "%.2f", item.totalPrice)} ${countryProfile!!.currency}"
        } else {
            holder.singleItemPrice.text =
                "${String.format(Locale.ENGLISH, "%.2f", item.item.price)} ${countryProfile!!.currency}"
        }
        if (item.item.options.size > 0) {
            holder.totalPrice.text =
                "${String.format(Locale.ENGLISH, "%.2f", item.totalPrice * item.numOfItems)} ${countryProfile.currency}"
        } else {
            holder.totalPrice.text =
                "${String.format(Locale.ENGLISH, "%.2f", item.totalPrice)} ${countryProfile.currency}"

        }
        holder.totalQuantity.text = "Total (${item.numOfItems})"
        // The line total as currently displayed. Each add or subtract tap, on the row or in its
        // dialog, changes it by one unit price and redraws the total text from it.
        var totalPrice = 0.0
        if (item.item.options.size > 0) {
            totalPrice = item.totalPrice * item.numOfItems.toDouble()
            Log.i("testAddBtn", "${item.totalPrice}")
        } else {
            totalPrice = item.totalPrice.toDouble()
        }

        // Adds one unit. The count goes up, and the fragment's order total grows by one unit
        // price. Without options, item.totalPrice is updated to stay the line total: price 2.0 at
        // count 2 (4.0) becomes 6.0 at count 3.
        holder.addBtn.setOnClickListener {
            item.item.count = item.item.count + 1
            item.numOfItems = item.item.count
            holder.itemQuantity.text = item.numOfItems.toString()
            holder.totalQuantity.text = "Total (${item.numOfItems})"
            if (item.item.options.size > 0) {
               totalPrice += item.totalPrice.toDouble()
                Log.i("testAddBtn", "${totalPrice.toString()}")
                fragment.addPrice(1, item.totalPrice.toDouble())
            } else {
               totalPrice += item.item.price.toDouble()
               item.totalPrice = totalPrice
                fragment.addPrice(1, item.item.price.toDouble())
            }

            holder.totalPrice.text =
                "${String.format(Locale.ENGLISH, "%.2f", totalPrice)} ${countryProfile!!.currency}"

        }
        // Above one unit, this takes one unit off the row and the order total. At one unit, the
        // line is taken out of the basket.
        holder.subBtn.setOnClickListener {
            if (item.numOfItems > 1) {
                item.item.count = item.numOfItems - 1
                item.numOfItems = item.numOfItems - 1

                holder.itemQuantity.text = item.numOfItems.toString()
                holder.totalQuantity.text = "Total (${item.numOfItems})"
                // Without options the stored line total drops with the count, for example 6.0 at
                // count 3 becomes 4.0 at count 2. With options the stored unit price stays
                // unchanged.
                if (item.item.options.size == 0){
                    totalPrice -= item.item.price
                    item.totalPrice = totalPrice
                    fragment.subPrice(1, item.item.price.toDouble())

                }else{
                    totalPrice -= item.totalPrice.toDouble()
                    fragment.subPrice(1, item.totalPrice.toDouble())
                }


                holder.totalPrice.text =
                    "${String.format(Locale.ENGLISH, "%.2f", totalPrice)} ${countryProfile!!.currency}"

            } else {
                item.item.count = item.numOfItems - 1
                item.numOfItems = item.numOfItems - 1
                // The last unit's price: with options it is the unit price kept in totalPrice.
                fragment.subPrice(1, if (item.item.options.size > 0) item.totalPrice else item.item.price)
                item.totalPrice = item.numOfItems.toDouble() * item.item.price.toDouble()
                // ArrayList.remove removes the first element equal to item, and the next line
                // animates the row out.
                cartItems.remove(item)
                // The row's current position: rows below a removed one have moved up since binding.
                notifyItemRemoved(holder.bindingAdapterPosition)
            }
        }
        // Opens the note editor for this line. Done stores the typed text as the item's note.
        holder.addNote.setOnClickListener {

            array = item.item.options

            val noteDialog = Dialog(context)
            noteDialog.setContentView(R.layout.add_note_layout)
            if (item.item.image != null) {
                Picasso.get().load(item.item.image)
                    .into(noteDialog.findViewById<ImageView>(R.id.itemImage2))
            }
            // Each tap on the dialog image toggles it between the larger _232sdp × _279sdp size
            // and the smaller _112sdp × _167sdp size.
            var isResized = false
            noteDialog.findViewById<ImageView>(R.id.itemImage2).setOnClickListener {
                if (!isResized) {
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).requestLayout()
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).layoutParams.height =
                        context.resources.getDimension(R.dimen._232sdp).toInt()
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).layoutParams.width =
                        context.resources.getDimension(R.dimen._279sdp).toInt()
                    isResized = true
                } else {
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).requestLayout()
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).layoutParams.height =
                        context.resources.getDimension(R.dimen._112sdp).toInt()
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).layoutParams.width =
                        context.resources.getDimension(R.dimen._167sdp).toInt()
                    isResized = false
                }
            }
            noteDialog.findViewById<LinearLayout>(R.id.doneBtn2).setOnClickListener {
                val note = noteDialog.findViewById<EditText>(R.id.addNote2).text.toString()
                item.item.note = note
                // All rows are rebound so that this row swaps its add-note button for the saved
                // note text.
                notifyDataSetChanged()
                noteDialog.dismiss()
            }
            noteDialog.window?.setBackgroundDrawable(null)
            noteDialog.show()
        }

        // Opens the full editor for this line. array must be set first because setOptionsV2 builds
        // the option sections from it. calculateTotalPrice then sets total from the current
        // choices and count.
        holder.itemCard.setOnClickListener {
            array = item.item.options

            val noteDialog = Dialog(context)
            noteDialog.setContentView(R.layout.edit_checkout_details)

        setOptionsV2(cartItem = item, noteDialog = noteDialog, countryProfile = countryProfile, country = country, basketViewHolder = holder)
            calculateTotalPrice(
                item,
                item.item,
                noteDialog,
                countryProfile,
                holder
            )


            noteDialog.findViewById<TextView>(R.id.detailsItemName2).text = item.item.title
            // The price label starts as the raw stored totalPrice, without formatting or currency.
            noteDialog.findViewById<TextView>(R.id.detailsItemPrice2).text =
                item.totalPrice.toString()
            if (item.item.image != null) {
                Picasso.get().load(item.item.image)
                    .into(noteDialog.findViewById<ImageView>(R.id.itemImage2))
            }
            var isResized = false
            noteDialog.findViewById<ImageView>(R.id.itemImage2).setOnClickListener {
                if (!isResized) {
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).requestLayout()
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).layoutParams.height =
                        context.resources.getDimension(R.dimen._232sdp).toInt()
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).layoutParams.width =
                        context.resources.getDimension(R.dimen._279sdp).toInt()
                    isResized = true
                } else {
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).requestLayout()
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).layoutParams.height =
                        context.resources.getDimension(R.dimen._112sdp).toInt()
                    noteDialog.findViewById<ImageView>(R.id.itemImage2).layoutParams.width =
                        context.resources.getDimension(R.dimen._167sdp).toInt()
                    isResized = false
                }
                // Tapping the image also refills the description, price and count labels.
                noteDialog.findViewById<TextView>(R.id.detailsItemDesc2).text =
                    item.item.title + " (" + item.item.weight.toString() + ")"
                noteDialog.findViewById<TextView>(R.id.detailsItemPrice2).text =
                    "${item.item.price} JDs"

                // A stored count of 0 is raised to 1, both here and in the item, before it is
                // shown.
                if (item.item.count == 0) {
                    item.item.count = 1
                }

                noteDialog.findViewById<TextView>(R.id.detailsItemsCount2).text =
                    item.item.count.toString()
                noteDialog.findViewById<TextView>(R.id.detailsItemDesc2).text =
                    item.item.description
            }

            // Dialog plus button, the same as the row's add button. It updates the same captured
            // totalPrice, the row's views and the fragment total.
            noteDialog.findViewById<Button>(R.id.addBtn2).setOnClickListener {
                item.item.count = item.item.count + 1
                item.numOfItems = item.item.count
                holder.itemQuantity.text = item.numOfItems.toString()
                holder.totalQuantity.text = "Total (${item.numOfItems})"
                if (item.item.options.size > 0) {
                    totalPrice += item.totalPrice.toDouble()
                    fragment.addPrice(1, item.totalPrice.toDouble())
                } else {
                    totalPrice += item.item.price.toDouble()
                    item.totalPrice = totalPrice
                    fragment.addPrice(1, item.item.price.toDouble())

                }
                holder.totalPrice.text =
                    "${String.format(Locale.ENGLISH, "%.2f", totalPrice)} ${countryProfile!!.currency}"

            }
            // Dialog minus button, the same as the row's subtract button. At one unit it removes
            // the line from the list and from the row views.
            noteDialog.findViewById<Button>(R.id.subBtn2).setOnClickListener {
                if (item.numOfItems > 1) {
                    item.item.count = item.numOfItems - 1
                    item.numOfItems = item.numOfItems - 1

                    holder.itemQuantity.text = item.numOfItems.toString()
                    holder.totalQuantity.text = "Total (${item.numOfItems})"
                    if (item.item.options.size == 0){
                        totalPrice -= item.item.price
                        item.totalPrice = totalPrice
                        fragment.subPrice(1, item.item.price.toDouble())

                    }else{
                        totalPrice -= item.totalPrice.toDouble()
                        fragment.subPrice(1, item.totalPrice.toDouble())
                    }


                    holder.totalPrice.text =
                        "${String.format(Locale.ENGLISH, "%.2f", totalPrice)} ${countryProfile!!.currency}"

                } else {
                    item.item.count = item.numOfItems - 1
                    item.numOfItems = item.numOfItems - 1
                    fragment.subPrice(1, if (item.item.options.size > 0) item.totalPrice else item.item.price)
                    item.totalPrice =
                        item.numOfItems.toDouble() * item.item.price.toDouble()
                    cartItems.remove(item)
                    notifyItemRemoved(holder.bindingAdapterPosition)
                }
            }

            // Stores the note and, as described below, reprices the line from the dialog's current
            // choices.
            noteDialog.findViewById<LinearLayout>(R.id.doneBtn2).setOnClickListener {
                val note = noteDialog.findViewById<EditText>(R.id.addNote2).text.toString()
                item.item.note = note

                // total is recomputed for the current count and choices: (price + options) * count.
                // A line with options stores one unit of it, a line without options the line total
                // (see onBindViewHolder). Example: price 2.0, one optional option at 0.5, count 3
                // gives total 7.5 and a stored 2.5.
                calculateTotalPrice(item, item.item, noteDialog, countryProfile, holder)
                item.totalPrice = if (item.item.options.size > 0) total.div(item.numOfItems) else total
                Log.i("itemBasicPrice","${total}" + "  : final")
                // All rows are rebound from the new stored values, and the fragment then
                // recomputes the order total from the basket.
                notifyDataSetChanged()
                fragment.getOrderTotal()
                noteDialog.dismiss()

            }
            noteDialog.window?.setBackgroundDrawable(null)
            noteDialog.show()
        }
    }

    /**
     * Fills the dialog's layout2 container with one section per option group in array.
     * Single-choice groups get radio rows and "optional" groups get check boxes. Each change
     * updates the option's selected flag through selectItem and reprices the line with
     * calculateTotalPrice. total starts at the item's base price.
     */
    private fun setOptionsV2(cartItem: CartItem, noteDialog: Dialog, countryProfile: CountryProfile?, country: String, basketViewHolder: BasketViewHolder) {

        total = cartItem.item.price
        var newPrice: Double = cartItem.item.price
        var additions = 0.0
        val optionsList = noteDialog.findViewById<LinearLayout>(R.id.layout2)


        for (option in array) {
            // A new Dialog is created on every open, so sections are appended to an empty
            // container.
            val optionLayout = this.context.layoutInflater.inflate(R.layout.item_option, optionsList, false)
            optionsList.addView(optionLayout)
            val titleText: TextView = optionLayout.findViewById(R.id.titleText)
            titleText.text = option.name
            val optionsLinearLayout = optionLayout.findViewById(R.id.optionsLinearLayout) as LinearLayout

            option.options.forEachIndexed { index, item ->
                if (option.type.lowercase(Locale.US) != "optional") {
                    val mandatoryLayout = context.layoutInflater.inflate(R.layout.item_option_mandatory, optionsLinearLayout, false)

                    optionsLinearLayout.addView(mandatoryLayout)

                    val radioButton: RadioButton = mandatoryLayout.findViewById(R.id.optionRadioButton)
                    val priceText: TextView = mandatoryLayout.findViewById(R.id.titleText)
                    radioButton.text = item.name
                    // The radio rows sit in separate inflated layouts, so single choice is kept by
                    // hand. Each radio's tag is its index, and optionsLinearLayout.tag holds the
                    // index of the checked row.
                    radioButton.tag = index
                    radioButton.isChecked = item.selected

                    // A price label is written only for a nonzero price, as three decimals, a
                    // space and the currency. The listener below parses this text back, so a
                    // zero-price choice leaves an empty label.
                    if (item.price != 0.0) {
                        priceText.text =
                            "${String.format(Locale.ENGLISH, "%.3f", item.price)} ${countryProfile!!.currency}"
                    }

                    if (item.selected) {
                        optionsLinearLayout.tag = index
                    }

                    // On check, the listener climbs from the radio through its row container to
                    // optionsLinearLayout. It unchecks the previously stored radio and clears its
                    // flag, stores the new index, flags the new choice and reprices. Child 0 of
                    // each row must be the radio and child 1 the price label.
                    radioButton.setOnCheckedChangeListener { buttonView, isChecked ->

                        if (isChecked) {
                            val radioGroup = buttonView.parent.parent as? LinearLayout
                            if (radioGroup != null) {
                                radioGroup.tag.let {
                                    val oldRadioIndex = it as? Int
                                    oldRadioIndex?.let { oldRadioIndex ->
                                        if (oldRadioIndex >= 0) {
                                            val oldRadioContainer =
                                                radioGroup.getChildAt(oldRadioIndex) as? ConstraintLayout
                                            val oldRadio = oldRadioContainer?.getChildAt(0) as? RadioButton
                                            val oldPrice = oldRadioContainer?.getChildAt(1) as? TextView
                                            // The old price is read back from the text shown before the currency
                                            oldPrice?.text?.toString()?.let {
                                                // An empty label means a zero-price choice, so
                                                // nothing is read back from it.
                                                if (it.isNotEmpty()) {
                                                    val end = it.indexOf(" ")
                                                    val priceToMinus = it.substring(0, end)
                                                    val priceToMinusDbl = priceToMinus.toDouble()
                                                    if (option.type == "mandatory_plus") {
                                                        total -= priceToMinusDbl
                                                        total *= cartItem.item.count.toDouble()
                                                    }
                                                }
                                            }
                                            oldRadio?.let { oldRadio ->
                                                oldRadio.isChecked = false
                                                selectItem(
                                                    cartItem.item,
                                                    false,
                                                    option,
                                                    option.options.get(oldRadioIndex)
                                                )
                                            }
                                        }
                                    }
                                }
                                radioGroup.tag = buttonView.tag

                                (buttonView.tag as? Int)?.let {
                                    selectItem(
                                        cartItem.item,
                                        true,
                                        option,
                                        option.options.get(it)
                                    )
                                }

                                calculateTotalPrice(
                                    cartItem,
                                    cartItem.item,
                                    noteDialog,
                                    countryProfile,
                                    basketViewHolder
                                )
                            }
                            // This check runs on both check and uncheck, and compares the type
                            // exactly with "mandatory". For a nonzero price it overwrites the
                            // item's base price with that choice's price. The new choice's call
                            // runs last, so its price is the one left.
                            if (option.type == "mandatory") {
                                if (item.price != 0.0) {
                                    newPrice = item.price
                                    cartItem.item.price = item.price
                                    total = cartItem.item.price + additions
                                    total *= cartItem.item.count.toDouble()

                                    Log.i("bugShit","$newPrice :: $total  :: $additions")
                                }

                            } else {
                                Log.i("itemBasicPrice","${total}" + "  : else of mandatory")
                            }
                        }
                    }
                }else{
                    // Optional choices are independent check boxes, and any number may be
                    // selected.
                    val optionalLayout = context.layoutInflater.inflate(R.layout.item_option_optional, optionsLinearLayout, false)

                    optionsLinearLayout.addView(optionalLayout)

                    val checkBox: CheckBox = optionalLayout.findViewById(R.id.optionCheckBox)
                    val priceText: TextView = optionalLayout.findViewById(R.id.titleText)

                    checkBox.text = item.name

                    checkBox.isChecked = item.selected
                    if (item.price != 0.0) {
                        priceText.text =
                            "${String.format(Locale.ENGLISH, "%.3f", item.price)} ${countryProfile!!.currency}"
                    }

                    checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            total += item.price
                            total *= cartItem.item.count.toDouble()
                            Log.i("itemBasicPrice","${total}" + " 0")

                            // calculateTotalPrice reassigns total from the selected flags and the
                            // count. The value left in total after each change is therefore the
                            // recomputed one.
                            selectItem(cartItem.item, true, option, item)

                            calculateTotalPrice(
                                cartItem,
                                cartItem.item,
                                noteDialog,
                                countryProfile,
                                basketViewHolder
                            )
                        } else {
                            total -= item.price
                            total *= cartItem.item.count.toDouble()
                            Log.i("itemBasicPrice","${total}" + "  1")

                            selectItem(cartItem.item, false, option, item)
                            calculateTotalPrice(
                                cartItem,
                                cartItem.item,
                                noteDialog,
                                countryProfile,
                                basketViewHolder
                            )
                        }
                    }

                }
            }
        }
    }

    /**
     * Looks for a group named like optionList that holds an option named like selectedItem, and on
     * each match sets selection on the selectedItem object passed in. If no names match, no flag
     * changes.
     */
    private fun selectItem(
        shopMenuItem: ShopMenuEntity,
        selection: Boolean,
        optionList: OptionsList,
        selectedItem: AdditionalOptions
    ) {
        shopMenuItem.options.forEach {
            if (it.name == optionList.name) {
                it.options.forEach {
                    if (it.name == selectedItem.name) {
                        selectedItem.selected = selection
                    }
                }
            }
        }
    }

    /**
     * Prices a line from its option flags as (base + extras) × count, and stores the result in
     * total. Selected "optional" and "mandatory_plus" choices add their price, while a selected
     * choice in any other group replaces the base price. For example, base 2.0 with a chosen
     * mandatory 3.0, optional 0.5 and count 2 gives (3.0 + 0.5) × 2 = 7.0.
     */
    private fun calculateTotalPrice(
        item: CartItem,
        shopMenuItem: ShopMenuEntity,
        noteDialog: Dialog,
        countryProfile: CountryProfile?,
        basketViewHolder: BasketViewHolder
    ) {
        var currentPrice = shopMenuItem.price

        Log.i("itemBasicPrice","${currentPrice}" +  " : original price")
        var currentCount = shopMenuItem.count

        Log.i("itemBasicPrice","${currentCount}" +  "  : count")

        var currentOptionsCost = 0.0

        val optionsList = shopMenuItem.options

        if (optionsList.size > 0) {
            for (list in optionsList) {
                val options = list.options
                if (options.size > 0) {
                    for (op in options) {
                        // Choices with a price of zero or less are skipped, so selecting them
                        // neither adds to nor replaces the base price.
                        if (op.selected && op.price > 0) {
                            when (list.type.lowercase(Locale.US)) {
                                "optional", "mandatory_plus" -> {
                                    currentOptionsCost += op.price.toDouble()
                                }
                                else -> currentPrice = op.price
                            }
                        }
                    }
                }
            }
        }

        // A count of 0 gives 0.0 whatever the options are.
        val basePrice = (currentPrice + currentOptionsCost) * currentCount
        Log.i("itemBasicPrice","${currentOptionsCost}" )

        if (basePrice > 0) {
            // The formatted price text is built but not shown anywhere
            "${String.format(Locale.ENGLISH, "%.3f", basePrice)} ${countryProfile!!.currency}"
        }

        // This is the value the Done handler divides by the count for lines with options.
        total = basePrice
        Log.i("itemBasicPrice","${total}" + " 5")
    }



}
