/*
 * Lists one user's threads or replies on a profile tab. The arguments name the module, the user
 * and the display mode; a background task fetches the posts through the forum client, and the
 * result either fills the list or shows the empty text. The task starts in onActivityCreated,
 * after onCreateView has set listView and emptyView, which onPostExecute later uses on the UI
 * thread.
 */
package com.wellaren.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.common.service.ServiceResult;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.DisplayModes;
import com.wellaren.fragment.AppBaseFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumPost;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.DateFormatter;
import com.wellaren.util.ErrorReporter;
import com.popular.funny.picture.tumblr.R;

import java.util.List;
import java.util.TimeZone;

/**
 * A profile tab: the threads the user started (StartedBy) or the posts the user replied with
 * (RepliedBy), each with its date. With no name or id given, the signed-in user's.
 */
public final class ProfilePostsFragment extends AppBaseFragment {

	/**
	 * The application object, taken in onCreate; every later step reads the theme and the forum
	 * client through it.
	 */
	protected ApplicationContext context;
	protected long moduleId;

	private String userName;
	private String userId;
	private DisplayModes.ProfileDisplayMode displayMode;
	private ForumModule module;

	private ListView listView;
	private TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		// Only the exact, case-sensitive "DARK" picks the dark layout.
		if (context.settings.theme.PrimaryBgColor.equals("DARK"))
			v = inflater.inflate(R.layout.forum_profile_posts_dark, null);
		else
			v = inflater.inflate(R.layout.forum_profile_posts_light, null);
		listView = (ListView) v.findViewById(R.id.posts_list);
		emptyView = (TextView) v.findViewById(R.id.posts_empty);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		// getLong gives 0 when the key is missing, and getModule then finds no module unless one
		// has id 0.
		moduleId = args.getLong("ARG_MODULE_ID");
		userName = args.getString("ARG_USER_NAME");
		userId = args.getString("ARG_USER_ID");
		// A missing mode stays null, which getUserPosts treats as RepliedBy.
		displayMode = (DisplayModes.ProfileDisplayMode) args.getSerializable("ARG_DISPLAY_MODE");
		module = context.forumManager.getModule(moduleId);

		new PostsLoadTask().execute();
	}

	private final class PostsAdapter extends ArrayAdapter<ForumPost> {
		private final int rowLayout;

		PostsAdapter(List<ForumPost> posts) {
			super(context, 0, posts);
			rowLayout = context.settings.theme.PrimaryBgColor.equals("DARK")
					? R.layout.forum_profile_cardwithlist_item_dark : R.layout.forum_profile_cardwithlist_item_light;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : getLayoutInflater().inflate(rowLayout, parent, false);
			ForumPost post = getItem(position);
			((TextView) view.findViewById(R.id.row_label)).setText(post.title);
			((TextView) view.findViewById(R.id.row_value)).setText(
					DateFormatter.formatDateTime(context, post.postDate, TimeZone.getDefault()));
			((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_view_list_grey600_18dp);
			return view;
		}
	}

	private final class PostsLoadTask extends AsyncTaskBase {

		@Override
		protected Object doInBackground() {
			try {
				// The own profile's posts: the user that the profile tab has loaded.
				if (userName == null && userId == null && module.isSignedIn()) {
					// Reached only when neither a name nor an id was given and a user is signed
					// in; otherwise both can stay null, which encode sends as empty parameters.
					userName = module.user.userName;
					userId = module.user.userId;
				}
				return context.forumManager.getUserPosts(moduleId, userName, userId, displayMode);
			} catch (Exception ex) {
				// Any failure, network or JSON, is logged and becomes a null result, which shows
				// the empty text without a toast.
				ErrorReporter.report(ex);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			@SuppressWarnings("unchecked")
			ServiceResult<List<ForumPost>> serviceResult = (ServiceResult<List<ForumPost>>) result;
			// The request may outlast the fragment; once the fragment is detached, getActivity
			// returns null, so the result is dropped.
			if (!isAdded()) return;

			// A failed answer, a null result and an empty list all count as no posts; for example,
			// success with an empty data array hides the list and shows emptyView.
			boolean hasPosts = serviceResult != null && serviceResult.success && serviceResult.data != null
					&& !serviceResult.data.isEmpty();
			if (hasPosts) {
				listView.setAdapter(new PostsAdapter(serviceResult.data));
			}
			listView.setVisibility(hasPosts ? View.VISIBLE : View.GONE);
			emptyView.setVisibility(hasPosts ? View.GONE : View.VISIBLE);

			// A toast appears only for a failed answer that carries text; a success or a thrown
			// error shows none.
			if (serviceResult != null && !serviceResult.success && !TextUtils.isEmpty(serviceResult.message)) {
				Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
