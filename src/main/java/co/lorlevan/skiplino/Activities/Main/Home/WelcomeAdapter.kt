/*
 * Binds a nullable list of WelcomeSection items to cards inflated from cell_welcome, copying each
 * section's color, image, title and text into a holder that finds those four views once when
 * created.
 */
package co.lorlevan.skiplino.Activities.Main.Home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import co.lorlevan.skiplino.Models.WelcomeSection
import co.lorlevan.skiplino.R

/**
 * The welcome cards of the home tab (WelcomeSection.CreateTheList), one card per section.
 */
class WelcomeAdapter(val context: Context?, var list: ArrayList<WelcomeSection>?) : RecyclerView.Adapter<WelcomeAdapter.WelcomeHolder>() {

    class WelcomeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: CardView = view.findViewById(R.id.welcomeCard)
        val image: ImageView = view.findViewById(R.id.welcomeImage)
        val title: TextView = view.findViewById(R.id.welcomeTitle)
        val text: TextView = view.findViewById(R.id.welcomeText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WelcomeHolder {
        // Passing false for attachToRoot lets RecyclerView attach the view itself, while parent
        // still supplies the layout params.
        return WelcomeHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_welcome, parent, false))
    }

    override fun onBindViewHolder(holder: WelcomeHolder, position: Int) {
        val section = list!![position]
        holder.card.setCardBackgroundColor(section.color)
        holder.image.setImageDrawable(section.img)
        holder.title.text = section.title
        holder.text.text = section.text
    }

    /**
     * A null list counts as zero items, so nothing is bound.
     */
    override fun getItemCount(): Int = list?.size ?: 0
}
