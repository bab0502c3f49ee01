/*
 * Shows a list of countries, one row each with a circular flag image and the country name, and
 * reports which row was tapped. The owning screen supplies rows through setDataSet and receives
 * taps through Callback.
 */
package evtador.appnew.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import evtador.appnew.R
import evtador.appnew.app.App
import evtador.appnew.data.Country

class CountryAdapter(private val callback: Callback) : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {
    /**
     * Starts empty, so the list shows no rows until setDataSet is called.
     */
    private var dataSet: List<Country> = emptyList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_country, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val country = dataSet[position]
        // Glide loads the flag asynchronously, crops it to a circle and places it in the row's
        // image view.
        Glide.with(App.context)
                .load(country.getFlagUrl())
                .apply(RequestOptions.circleCropTransform())
                .into(holder.flag)
        holder.name.text = country.name
        // The listener is set again on every bind, so a recycled row reports its current country
        // rather than an earlier one.
        holder.item.setOnClickListener { callback.onClickItem(country) }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun setDataSet(data: List<Country>) {
        // Each call swaps in the whole list, and every visible row is rebound.
        dataSet = data
        notifyDataSetChanged()
    }

    interface Callback {
        fun onClickItem(country: Country)
    }

    /**
     * Views are looked up once when a row is created, so binding only assigns values.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item: RelativeLayout = itemView.findViewById(R.id.item)
        val flag: AppCompatImageView = itemView.findViewById(R.id.flag)
        val name: TextView = itemView.findViewById(R.id.name)
    }
}
