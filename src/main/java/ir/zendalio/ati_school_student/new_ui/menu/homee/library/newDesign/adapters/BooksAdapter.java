/*
 * Shows a list of Book items in a RecyclerView, each row showing name, subject and writer, and
 * filters that list by search text. Two references are kept: mBooksCopy is the full list that
 * every filter pass searches, and mBooks is what the rows display, replaced when filter results
 * are published. setList resets both to the same new list. An optional OnSearchListener gets the
 * match count after each filter pass.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.library.newDesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.library.newDesign.models.Book;

import java.util.ArrayList;
import java.util.List;

public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.LibraryViewHolder> implements Filterable {
    /**
     * Rows currently displayed. It starts as the same list object as mBooksCopy, and the filter
     * swaps it for its result.
     */
    private List<Book> mBooks;
    /**
     * Unfiltered source for every filter pass, so widening a search again can bring back books
     * that an earlier, narrower pass removed.
     */
    private List<Book> mBooksCopy;
    private OnSearchListener mOnSearchListener;
    private int lastListSize;

    public BooksAdapter(List<Book> books) {
        mBooks = books;
        mBooksCopy = books;
        lastListSize = mBooks.size();
    }

    @NonNull
    @Override
    public LibraryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_layout, parent, false);
        return new LibraryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LibraryViewHolder holder, int position) {
        Book book = mBooks.get(position);
        holder.bindView(book);
    }

    @Override
    public int getItemCount() {
        return mBooks.size();
    }

    /**
     * Both references are replaced, so any earlier filter result is dropped and the full new list
     * shows until the next filter call.
     */
    public void setList(List<Book> books) {
        mBooks = books;
        mBooksCopy = books;
        lastListSize = mBooks.size();
        notifyDataSetChanged();
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<Book> result = new ArrayList<>();
                // A non-empty text keeps a book when its name, subject or writer contains the text
                // as a case-sensitive substring. For example, "Math" matches the subject
                // "Mathematics" but "math" does not. An empty text returns the unfiltered list
                // object itself.
                if (charSequence.length() != 0) {
                    for (Book book : mBooksCopy) {
                        if (book.getName().contains(charSequence) ||
                                book.getSubject().contains(charSequence) ||
                                book.getWriter().contains(charSequence)
                        ) {
                            result.add(book);
                        }
                    }
                } else {
                    result = mBooksCopy;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                filterResults.count = result.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread. The assignment to mBooks is passed to the helper as a
                // callback, along with the old list, the new list and this adapter. The listener
                // then gets the count, which is zero when nothing matched.
                List<Book> result = (List<Book>) filterResults.values;
                Util.manageFilterablePublishResult(mBooks, result,
                        () -> mBooks = result,
                        BooksAdapter.this);
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearch(filterResults.count);
                }
            }
        };
    }

    /**
     * Looks up the three text views once at creation, so binding a row needs no further lookups.
     */
    static class LibraryViewHolder extends RecyclerView.ViewHolder {

        TextView txtBookName;
        TextView txtSubject;
        TextView txtWriter;

        public LibraryViewHolder(@NonNull View itemView) {
            super(itemView);
            txtBookName = itemView.findViewById(R.id.library_item_txtBookName);
            txtSubject = itemView.findViewById(R.id.library_item_txtBookSubject);
            txtWriter = itemView.findViewById(R.id.library_item_txtWriter);
        }


        public void bindView(Book book) {
            txtBookName.setText(book.getName());
            txtSubject.setText(book.getSubject());
            txtWriter.setText(book.getWriter());

        }
    }
}
