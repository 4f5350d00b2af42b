/*
 * Builds the tickets tab, with a horizontal list of active tickets that snaps one ticket per page,
 * a vertical history list below it, and a button that opens the full history screen. Two observers
 * on the shared ActiveTicketList and HistoryTicketList data switch the lists, headers,
 * placeholders and progress bar between shown and hidden, and record whether each list is empty.
 * After both observers are registered, a combined check shows one empty state when neither list
 * holds a ticket. The view binding exists only between onCreateView and onDestroyView.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.SnapHelper

import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketHistoryActivity
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList
import co.lorlevan.skiplino.StaticData.HistoryTicketList
import co.lorlevan.skiplino.databinding.FragmentMainTicketBinding

class TicketFragment : Fragment() {
    /**
     * Non-null only from onCreateView until onDestroyView, and every use goes through !!, so
     * touching the binding outside that window throws.
     */
    private var _binding: FragmentMainTicketBinding? = null
    private lateinit var ticketAdapter: TicketAdapter
    private lateinit var historyTicketAdapter: HistoryTicketAdapter
    /**
     * Both flags start true and are set by the observers below each time a list turns empty or
     * non-empty.
     */
    private var isActiveEmpty = true
    private var isHistoryEmpty = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentMainTicketBinding.inflate(inflater, container, false)
        (context as MainActivity?)!!.toolbar?.title?.text = getString(R.string.bottom_navigation_tickets)
        ticketAdapter = TicketAdapter(requireContext())

        val layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // PagerSnapHelper makes each fling settle on exactly one ticket, so the horizontal list
        // scrolls like pages.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding!!.TicketRecyclerView)

        binding!!.TicketRecyclerView.layoutManager = layoutManager
        binding!!.TicketRecyclerView.adapter = ticketAdapter

        historyTicketAdapter = HistoryTicketAdapter(requireContext(), 3, false)
        binding!!.HistoryTicketRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding!!.HistoryTicketRecyclerView.adapter = historyTicketAdapter
        binding!!.ViewMore.setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    TicketHistoryActivity::class.java
                )
            )
        }

        // The emitted value is ignored and the list is read again through get(). Null hides only
        // the list and leaves noActiveTicket as it was, while an empty list swaps the list for
        // that placeholder.
        ActiveTicketList.list.observe(viewLifecycleOwner) {
            if (ActiveTicketList.get() == null) {
                binding!!.TicketRecyclerView.visibility = View.GONE
            } else {
                if (ActiveTicketList.get()!!.isEmpty()) {
                    binding!!.noActiveTicket.visibility = View.VISIBLE
                    binding!!.TicketRecyclerView.visibility = View.GONE
                    isActiveEmpty = true
                } else {
                    // The observer gets no positions for the change, so every visible row is
                    // rebound.
                    ticketAdapter.notifyDataSetChanged()
                    binding!!.noActiveTicket.visibility = View.GONE
                    binding!!.TicketRecyclerView.visibility = View.VISIBLE
                    isActiveEmpty = false
                }
            }
        }
        // A null history hides the list and its header but leaves ProgressBar and empty untouched.
        // Only an empty or filled list hides the spinner, so it stays until the history first
        // becomes non-null.
        HistoryTicketList.list.observe(viewLifecycleOwner) {
            if (HistoryTicketList.get() == null) {
                binding!!.HistoryTicketRecyclerView.visibility = View.GONE
                binding!!.HistoryTicketRecyclerViewHeader.visibility = View.GONE
            } else {
                if (HistoryTicketList.get()!!.isEmpty()) {
                    binding!!.ProgressBar.visibility = View.GONE
                    binding!!.empty.visibility = View.VISIBLE
                    binding!!.HistoryTicketRecyclerView.visibility = View.GONE
                    binding!!.HistoryTicketRecyclerViewHeader.visibility = View.GONE
                    isHistoryEmpty = true
                } else {
                    historyTicketAdapter.notifyDataSetChanged()
                    binding!!.ProgressBar.visibility = View.GONE
                    binding!!.empty.visibility = View.GONE
                    binding!!.HistoryTicketRecyclerView.visibility = View.VISIBLE
                    binding!!.HistoryTicketRecyclerViewHeader.visibility = View.VISIBLE
                    isHistoryEmpty = false
                }
            }
        }
        // The observers above first report when the view starts, so the lists are read here: if
        // neither holds a ticket yet, the whole screen falls back to the single empty state.
        if (ActiveTicketList.get().isNullOrEmpty() && HistoryTicketList.get().isNullOrEmpty()) {
            // noActiveTicket is hidden here even if the active observer showed it, so only the
            // shared empty view remains.
            binding!!.noActiveTicket.visibility = View.GONE
            binding!!.TicketRecyclerView.visibility = View.GONE
            binding!!.ProgressBar.visibility = View.GONE
            binding!!.empty.visibility = View.VISIBLE
            binding!!.HistoryTicketRecyclerView.visibility = View.GONE
            binding!!.HistoryTicketRecyclerViewHeader.visibility = View.GONE
        }
        return binding!!.root
    }

    /**
     * The getter returns the nullable field, which is why each use adds !!.
     */
    private val binding get() = _binding

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference keeps the destroyed view hierarchy from being held while the
        // fragment itself lives on.
        _binding = null
    }
}
