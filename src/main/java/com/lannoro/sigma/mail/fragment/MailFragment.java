/*
 * Shows the mail of the session's active accounts in a swipe-to-refresh RecyclerView. From the
 * list the user can open a message, set or cancel a delay reminder and delete it, or switch to
 * pick mode to select several and mark them read or delete them. init wires the buttons, the list
 * and a broadcast receiver, then starts a sync through EmailService. lazyLoad queries metas
 * through MailManager, and showMails copies them into mailMessages, the list the adapter shares,
 * picking an empty-state image when nothing came back. Sync broadcasts and main-thread EventBus
 * events drive reloads, single-row updates, a sync progress bar and a login error bar, the last
 * two inflated on demand from ViewStubs.
 */
package com.lannoro.sigma.mail.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.fragment.BaseProgressFragment;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.log.AppLog;
import com.lannoro.sigma.mail.adapter.MailMetaAdapter;
import com.lannoro.sigma.mail.activity.MailMessageActivtiy;
import com.lannoro.sigma.mail.activity.MailTipsActivity;
import com.lannoro.sigma.mail.remind.AlarmScheduler;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.remind.MailRemindSettings;
import com.lannoro.sigma.mail.remind.RemindTimeDialogListener;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.intentservice.EmailService;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.ui.NumberProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MailFragment extends BaseProgressFragment {
	/**
	 * These ten fields are assigned by MailFragment$$ViewBinder.bind and nulled by its unbind, so
	 * they hold views only while the layout is bound.
	 */
	@Bind(R.id.refresh_layout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	@Bind(R.id.recycler_view)
	RecyclerView mRecyclerView;
	@Bind(R.id.layout_mail_message)
	View mailMessageLayout;
	@Bind(R.id.image_error)
	ImageView errorImageView;
	@Bind(R.id.text_error)
	TextView errorTextView;
	@Bind(R.id.text_mailtips)
	TextView mailtipTextView;
	@Bind(R.id.layout_operation)
	View operationLayout;
	@Bind(R.id.text_select_all)
	TextView selectAllTextView;
	@Bind(R.id.text_mail_read)
	TextView readMailTextView;
	@Bind(R.id.text_delete_mail)
	TextView deleteMailTextView;
	/**
	 * Stays null until the first login-error event inflates its ViewStub. The null check in
	 * onEventMainThread is what keeps that stub from being inflated twice.
	 */
	private LinearLayout loginWebError;
	private View loginErrorView;

	public MailFragment() {
		// Enabling the event bus in the config is what lets onEventMainThread receive EventFilter
		// posts.
		super(R.layout.fragment_mail, ActivityConfig.create().setEventBusEnabled(true));
	}

	@Override
	protected void init() {
		super.init();

		// mailStore must be set before initList, because the list's delay and delete listeners
		// write through it.
		mailStore = MessageMetaQuery.getInstance();
		initOperationButtons();
		initList();
		// The receiver is registered before the sync is started, so broadcasts sent by that first
		// sync can reach this fragment.
		registerSyncReceiver();

		EmailService.startSync(mActivity);

		initialized = true;
	}

	@Override
	protected void lazyLoad() {
		// The spinner appears at once; the query itself waits 500 ms on the handler.
		showRefreshing();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reloadMail();
			}
		}, 500L);
	}

	private void showRefreshing() {
		mSwipeRefreshLayout.setEnabled(true);
		// setRefreshing is posted to the view's queue, so it runs after the view's pending work
		// rather than inside this call.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});
	}

	private boolean isPickMode() {
		return Mode.Pick.equals(mode);
	}

	private void setMode(Mode mode) {
		this.mode = mode;
		updateOperationView();
	}

	public void onChangedAccount() {
		AppLog.error(LOG_TAG, "onChangedAccount >>>>> ");
		// Leaving pick mode goes through setMode, which clears the old account's selection before
		// the list is reloaded.
		if (isPickMode()) {
			setMode(Mode.View);
		}
		lazyLoad();
	}

	private void reloadMail() {
		loadMessages(false);
	}

	/**
	 * Does nothing when there is no session. fromRefresh only affects which empty state showMails
	 * picks. The spinner is stopped in onFinish, so it is stopped even when onSuccess is never
	 * called.
	 */
	private void loadMessages(final boolean fromRefresh) {
		if (CustomApplication.getSession() != null) {
			MailManager.getInstance().queryMetasByOwners(LOG_TAG,
					CustomApplication.getSession().getActiveNames(), new MailCallback() {
						@Override
						public void onSuccess(Object data) {
							onMetasLoaded((List<MessageMeta>) data);
						}

						@Override
						public void onFinish() {
							stopRefreshing();
						}

						public void onMetasLoaded(List<MessageMeta> metas) {
							showMails(fromRefresh, metas);
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		// Every MailManager call in this class passes LOG_TAG, so this cancels all of this
		// fragment's requests.
		MailManager.getInstance().cancelRequests(LOG_TAG);
		unregisterSyncReceiver();
		super.onDestroy();
	}

	private void openMessage(MessageMeta messageMeta) {
		Intent intent = new Intent(mActivity, MailMessageActivtiy.class);
		intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", messageMeta.getOwnerEmail());
		intent.putExtra("com.lannoro.sigma.extra.Title", messageMeta.getTitle());
		intent.putExtra("com.lannoro.sigma.extra.TrackId", messageMeta.getTrackId());
		intent.putExtra("com.lannoro.sigma.extra.Color", messageMeta.getUserPhotoColor());
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.right_in, 0);
	}

	private void initList() {
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				syncMailDelayed();
			}
		});

		// The adapter receives the same mailMessages instance, so later clear and addAll calls
		// change what it shows. isSelectMode reads the fragment's mode on each call.
		mailAdapter = new MailMetaAdapter(mActivity, mailMessages) {
			@Override
			public boolean isSelectMode() {
				return isPickMode();
			}
		};

		mailAdapter.setActionListener(new MailMetaAdapter.OnMetaActionListener() {
			@Override
			public void onCheckClick(MessageMeta meta, int position, CheckBox checkBox) {
				if (isPickMode()) {
					meta.setChecked(!meta.isChecked());
					toggleSelect(meta);
					// The callback position is a list index and the adapter row is one higher; for
					// example the mail at index 2 is row 3.
					mailAdapter.notifyItemChanged(position + 1);
				} else
					openMessage(meta);
			}

			@Override
			public boolean onItemLongClick(MessageMeta meta, int position) {
				showItemMenu(meta, (position + 1));
				return true;
			}

			@Override
			public void onDelayClick(MessageMeta meta, int position, TextView delayButton) {
				// With a delay already set, it cancels the alarm, clears the flag and persists the
				// meta before redrawing the row. Without one, the remind dialog is shown and the
				// row is redrawn only when a reminder is scheduled.
				if (meta.hasDelay()) {
					AlarmScheduler.getInstance().cancelAlarm(meta, getActivity());
					meta.setHasDelay(false);
					mailStore.updateMeta(meta);
					delayButton.setText(getString(R.string.cancel_delate_mail_button));
					mailAdapter.notifyItemChanged(position + 1);
				} else {
					delayButton.setText(getString(R.string.mail_delate_text));
					showDelayDialog(getActivity(), meta, position + 1, mailStore, mailAdapter);
				}
			}

			@Override
			public void onSwipeDelete(MessageMeta meta, int position) {
				// The alarm is cancelled and the cleared flag stored before the meta goes to
				// deleteSingle.
				if (meta.hasDelay()) AlarmScheduler.getInstance().cancelAlarm(meta, getActivity());
				meta.setHasDelay(false);
				mailStore.updateMeta(meta);
				deleteSingle(meta);
			}
		});

		mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		mRecyclerView.addItemDecoration(
				new DividerItemDecoration(mActivity, 1, R.drawable.divider, 0));
		mRecyclerView.setAdapter(mailAdapter);
	}

	/**
	 * Pull-to-refresh does not query directly. It starts a sync 500 ms later, and the list reloads
	 * from the sync broadcast handled in handleSyncIntent.
	 */
	private void syncMailDelayed() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EmailService.startSync(mActivity);
			}
		}, 500L);
	}

	private void showMails(boolean fromRefresh, List<MessageMeta> metas) {
		// The old selection is dropped because the new metas replace the objects it referred to.
		selectedMails.clear();

		mailMessages.clear();
		mailMessages.addAll(metas);
		if (mailMessages.isEmpty()) {
			// Missing network is checked first, so it wins even while an account is syncing. With
			// network, a refresh-driven load or a syncing selected account shows the waiting
			// state, and anything else shows the empty-mail state.
			if (!NetworkUtils.isNetworkAvailable(mActivity))
				showEmptyState(R.drawable.error_bg_wifi, R.string.not_load_mail);
			else if (fromRefresh || isSyncing(CustomApplication.getSession().getSelectedName())) {
				showEmptyState(R.drawable.error_bg_load, R.string.waiting);
			} else {
				showEmptyState(R.drawable.error_bg_none, R.string.empty_mail);
			}
		} else {
			hideMessageLayout();
		}

		mailAdapter.notifyDataSetChanged();
	}

	private void stopRefreshing() {
		// Posted to the UI thread so MailManager callbacks and broadcast handlers can call it from
		// any thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	private void notifyListChanged() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mailAdapter.notifyDataSetChanged();
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * itemPos is already an adapter row, since both callers add one. Entry 0 toggles the delay,
	 * entry 1 deletes, and entry 2 only closes the dialog. The label of entry 0 is fixed when the
	 * dialog is built, while the click re-reads hasDelay.
	 */
	public void showItemMenu(final MessageMeta m, final int itemPos) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setIcon(R.mipmap.ic_launcher);
		dialog.setTitle(R.string.clip_title);
		String[] items = new String[]{
				m.hasDelay() ? getString(R.string.cancel_delate_mail_button) : getString(R.string.mail_delate_text),
				getString(R.string.delete),
				getString(R.string.cancel)};
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						if (m.hasDelay()) {
							AlarmScheduler.getInstance().cancelAlarm(m, getActivity());
							m.setHasDelay(false);
							mailStore.updateMeta(m);
							mailAdapter.notifyItemChanged(itemPos);
						} else
							showDelayDialog(getActivity(), m, itemPos, mailStore, mailAdapter);
						break;
					case 1:
						if (m.hasDelay()) AlarmScheduler.getInstance().cancelAlarm(m, getActivity());
						m.setHasDelay(false);
						mailStore.updateMeta(m);
						deleteSingle(m);
						break;
					default:
						break;
				}
			}
		});
		dialog.setCancelable(true);
		dialog.create().show();
	}

	private void updateItem(MessageMeta selectedMeta, boolean fromTop) {
		// Metas without a trackId are skipped. A match needs both an equal trackId and an equal
		// title, and only the first match is handled.
		if (selectedMeta == null) {
			return;
		}
		synchronized (mailMessages) {
			for (MessageMeta m : mailMessages) {
				if (m.getTrackId() == null) {
					continue;
				}
				if (m.getTrackId().equals(selectedMeta.getTrackId()) &&
						m.getTitle().equals(selectedMeta.getTitle())) {
					int itemPosition = mailMessages.indexOf(m);
					// adapter positions are shifted by one against the list
					if (fromTop) {
						// For example, a match at list index 4 is removed and adapter row 5
						// reported removed, then selectedMeta itself, not the old entry, is placed
						// at list index 0.
						mailMessages.remove(itemPosition);
						mailAdapter.notifyItemRemoved(itemPosition + 1);
						mailMessages.add(0, selectedMeta);
						mailAdapter.notifyItemInserted(0);
					} else {
						// Without fromTop only the row is redrawn; the list keeps its own object
						// and takes no fields from selectedMeta.
						mailAdapter.notifyItemChanged(itemPosition + 1);
					}
					break;
				}
			}
		}
	}

	private void initOperationButtons() {
		// mark selected mails as read
		readMailTextView.getPaint().setFlags(readMailTextView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		readMailTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readSelectedMails();
			}
		});

		// toggle select all
		selectAllTextView.getPaint().setFlags(selectAllTextView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		selectAllTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no items the click is ignored. Otherwise it clears the selection when
				// everything is selected and selects all metas when not.
				if (mailAdapter.getItemCount() > 0) {
					if (isAllSelected()) {
						clearSelection();
					} else {
						selectAll();
					}
					updateSelectionUi();
				}
			}
		});

		// delete selected mails
		deleteMailTextView.getPaint().setFlags(deleteMailTextView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		deleteMailTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected(false);
			}
		});
	}

	private void updateOperationView() {
		// The bar is visible only in pick mode, and each mode change resets the label and hides
		// the read and delete buttons.
		operationLayout.setVisibility(isPickMode() ? View.VISIBLE : View.GONE);
		selectAllTextView.setText(getString(R.string.select_all));
		readMailTextView.setVisibility(View.GONE);
		deleteMailTextView.setVisibility(View.GONE);

		// clearSelection refreshes the list itself when it had something to clear. Otherwise the
		// list is refreshed here, so the rows are redrawn for the new mode either way.
		if (!clearSelection()) {
			notifyListChanged();
		}
	}

	private void updateSelectionUi() {
		if (hasSelection()) {
			readMailTextView.setVisibility(View.VISIBLE);
			deleteMailTextView.setVisibility(View.VISIBLE);
			selectAllTextView.setText(isAllSelected() ? R.string.cancel_select_all : R.string.select_all);
		} else {
			// INVISIBLE, unlike the GONE used in updateOperationView, keeps the buttons' space in
			// the bar.
			readMailTextView.setVisibility(View.INVISIBLE);
			deleteMailTextView.setVisibility(View.INVISIBLE);
			selectAllTextView.setText(R.string.select_all);
		}
	}

	private void readSelectedMails() {
		if (hasSelection()) {
			MailManager.getInstance()
					.unmarkMetas(LOG_TAG, selectedMails, new MailCallback() {
						@Override
						public void onSuccess(Object data) {
							// The Boolean from MailManager decides everything. On true the list is
							// reloaded, which also clears the selection, and an EventFilter of
							// type 19 with no payload is posted to other subscribers.
							onResult((Boolean) data);
						}

						@Override
						public void onStart() {
							showEmptyProgress();
						}

						@Override
						public void onFinish() {
							dismissProgressDialog();
						}

						public void onResult(Boolean result) {
							if (result) {
								reloadMail();
								post(new EventFilter(19, null));
							}
						}
					});
		}
	}

	private void deleteSingle(MessageMeta meta) {
		// The meta joins whatever selectedMails already holds, so in pick mode the existing
		// selection is recycled along with it.
		selectedMails.add(meta);
		deleteSelected(true);
	}

	/**
	 * showTips is true only for a single-mail delete, which adds a toast after a successful
	 * reload.
	 */
	private void deleteSelected(final boolean showTips) {
		if (hasSelection()) {
			MailManager.getInstance()
					.recycleMetas(LOG_TAG, selectedMails, new MailCallback() {
						@Override
						public void onSuccess(Object data) {
							onResult((Boolean) data);
						}

						@Override
						public void onStart() {
							showEmptyProgress();
						}

						@Override
						public void onFinish() {
							dismissProgressDialog();
						}

						public void onResult(Boolean result) {
							if (result) {
								reloadMail();
								post(new EventFilter(19, null));
								if (showTips)
									DialogUtils.showToast(mActivity, R.string.mail_delete);
							}
						}
					});
		}
	}

	private boolean isAllSelected() {
		// Compares counts only. With no mail and no selection, 0 == 0 makes this true.
		return mailMessages.size() == selectedMails.size();
	}

	private boolean hasSelection() {
		return selectedMails.size() > 0;
	}

	private void selectAll() {
		selectedMails.clear();
		for (MessageMeta m : mailMessages) {
			m.setChecked(true);
			selectedMails.add(m);
		}
		notifyListChanged();
	}

	private boolean toggleSelect(MessageMeta meta) {
		// The caller flips isChecked first, and this mirrors that flag into selectedMails. The
		// return value is always true.
		if (meta.isChecked()) {
			selectedMails.add(meta);
		} else {
			selectedMails.remove(meta);
		}
		updateSelectionUi();
		return true;
	}

	public boolean clearSelection() {
		// Each meta's checked flag is reset too, so the flags and selectedMails stay in step.
		// Returns whether anything was cleared, which updateOperationView uses to avoid a second
		// refresh.
		if (selectedMails.size() > 0) {
			for (MessageMeta m : selectedMails) {
				m.setChecked(false);
			}
			selectedMails.clear();
			notifyListChanged();
			return true;
		}
		return false;
	}

	private void showEmptyState(@DrawableRes int iconResId, @StringRes int contentResId) {
		mailMessageLayout.setVisibility(View.VISIBLE);
		errorImageView.setImageResource(iconResId);
		errorTextView.setText(contentResId);
	}

	private void hideMessageLayout() {
		mailMessageLayout.setVisibility(View.GONE);
	}

	private void showNewMailTip(final int newCount) {
		// The sound always plays, but the count tip shows only while the spinner is showing. For
		// newCount 3, the new_mail_count string is formatted with "3", and the tip hides 3000 ms
		// later.
		MailRemindSettings.getInstance().playRemindSound(mActivity);
		if (mSwipeRefreshLayout.isRefreshing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mailtipTextView.setText(String.format(getString(R.string.new_mail_count), String.valueOf(newCount)));
					mailtipTextView.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mailtipTextView.setVisibility(View.GONE);
						}
					}, 3000L);
				}
			});
			stopRefreshing();
		}
	}

	private void updateSyncProgress(boolean syncing, String email, int progress) {
		// A ViewStub can be inflated once, so the inflated view is kept and reused.
		if (syncProgressLayout == null) {
			syncProgressLayout = ((ViewStub) findViewById(R.id.viewstub_sync_progress)).inflate();
			syncProgressBar = (NumberProgressBar) syncProgressLayout.findViewById(R.id.progress_sync);
		}
		if (syncing) {
			String mail = CustomApplication.getSession().getSelectedName();
			// With no account selected (all mail) every account's progress is shown; otherwise only the current
			// account's.
			if ((CustomApplication.getSession().getSelectedAccount() == null) || (!TextUtils.isEmpty(mail) && mail.equals(email))) {
				syncProgressBar.setProgress(progress);
				// Visibility is changed only when it differs from the target state.
				if (syncProgressLayout.getVisibility() != View.VISIBLE)
					syncProgressLayout.setVisibility(View.VISIBLE);
			} else {
				if (syncProgressLayout.getVisibility() != View.GONE)
					syncProgressLayout.setVisibility(View.GONE);
			}
		} else {
			if (syncProgressLayout.getVisibility() != View.GONE) {
				// When syncing ends, the progress is reset to 0 only if the bar was showing.
				syncProgressBar.setProgress(0);
				syncProgressLayout.setVisibility(View.GONE);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventFilter event) {
		// ThreadMode.MAIN delivers here on the main thread, so the views can be touched directly.
		// Null events and unlisted types are ignored.
		if (event == null)
			return;
		switch (event.getEventTypes()) {
			case 4:
			case 8:
			case 21:
				reloadMail();
				break;
			case 22:
				updateItem((MessageMeta) event.getPayload(), false);
				break;
			case 25:
				updateItem((MessageMeta) event.getPayload(), false);
				break;
			case 39:
				reloadMail();
				break;

			// Only this type passes fromTop, moving the matching mail to the top of the list.
			case 16:
				updateItem((MessageMeta) event.getPayload(), true);
				break;
			case 53:
				reloadMail();
				break;
			case 65:
				// show the login error bar when it concerns the shown account
				String emailID = (String) event.getPayload();
				if (loginWebError == null) {
					loginErrorView = ((ViewStub) findViewById(R.id.viewstub_login_error)).inflate();
					loginWebError = (LinearLayout) loginErrorView.findViewById(R.id.login_web_error);
				}
				// An empty payload hides the bar whatever account is shown.
				if (TextUtils.isEmpty(emailID)) {
					if (loginWebError.getVisibility() != View.GONE)
						loginWebError.setVisibility(View.GONE);
				} else {
					String mail = CustomApplication.getSession().getSelectedName();
					if ((CustomApplication.getSession().getSelectedAccount() == null)
							|| (!TextUtils.isEmpty(mail) && mail.equals(emailID))) {
						// The listener is replaced on each event; tapping the bar opens
						// MailTipsActivity.
						loginWebError.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mActivity, MailTipsActivity.class);
								mActivity.startActivity(intent);
							}
						});
						if (loginWebError.getVisibility() != View.VISIBLE)
							loginWebError.setVisibility(View.VISIBLE);
					} else {
						if (loginWebError.getVisibility() != View.GONE)
							loginWebError.setVisibility(View.GONE);
					}
				}
				break;
			case 66:
				// Shows the spinner, asks EmailService to refresh, and stops the spinner 1000 ms
				// later whatever the refresh does.
				showRefreshing();
				EmailService.refreshMail(mActivity);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopRefreshing();
					}
				}, 1000L);
				break;
			case 67:
				// hide the login error bar when it concerns the shown account
				String emailID1 = (String) event.getPayload();
				if (loginWebError == null) {
					loginErrorView = ((ViewStub) findViewById(R.id.viewstub_login_error)).inflate();
					loginWebError = (LinearLayout) loginErrorView.findViewById(R.id.login_web_error);
				}
				// This type only hides the bar; an empty payload leaves it as it is.
				if (!TextUtils.isEmpty(emailID1)) {
					String mail1 = CustomApplication.getSession().getSelectedName();
					if ((CustomApplication.getSession().getSelectedAccount() == null)
							|| (!TextUtils.isEmpty(mail1) && mail1.equals(emailID1))) {
						if (loginWebError.getVisibility() != View.GONE)
							loginWebError.setVisibility(View.GONE);
					}
				}
				break;
			case 18:
				// The payload is a Boolean: true enters pick mode and false returns to view mode.
				setMode(((Boolean) event.getPayload()) ? Mode.Pick : Mode.View);
				break;
		}
	}

	private void unregisterSyncReceiver() {
		// Pairs with registerSyncReceiver in init; this runs in onDestroy.
		mActivity.unregisterReceiver(syncReceiver);
	}

	private void registerSyncReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lannoro.sigma.ACTION_SYNC_MAIL");
		filter.addAction("com.lannoro.sigma.ACTION_REFRESH_MAIL");
		filter.addAction("com.lannoro.sigma.ACTION_CHECK_MAIL");
		filter.addAction("com.lannoro.sigma.ACTION_BIND_MAIL");
		mActivity.registerReceiver(syncReceiver, filter);
	}

	private boolean isSyncing(String account) {
		// A null or empty account is never syncing. Otherwise only the key's presence matters,
		// since every value stored is true.
		return !TextUtils.isEmpty(account) && syncingAccounts.get(account) != null;
	}

	private void handleSyncIntent(Intent intent, boolean fromRefresh) {
		int status = intent.getIntExtra("mail_status", 0);
		// Only this status is acted on. For example, a check with 0 new and 0 updated mails just
		// stops the spinner, while a refresh with the same counts still reloads.
		if (status == 103) {
			int newCount = intent.getIntExtra("mail_new_count", 0);
			int updateCount = intent.getIntExtra("mail_update_count", 0);
			if (newCount > 0) showNewMailTip(newCount);
			if (newCount > 0 || updateCount > 0 || fromRefresh) {
				reloadMail();
			} else {
				stopRefreshing();
			}
		}
	}

	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				String action = intent.getAction();
				// REFRESH passes fromRefresh true; CHECK and SYNC are handled alike with false.
				if (action.equals("com.lannoro.sigma.ACTION_REFRESH_MAIL")) {
					handleSyncIntent(intent, true);
				} else if (action.equals("com.lannoro.sigma.ACTION_CHECK_MAIL")) {
					handleSyncIntent(intent, false);
				} else if (action.equals("com.lannoro.sigma.ACTION_SYNC_MAIL")) {
					handleSyncIntent(intent, false);
				} else if (action.equals("com.lannoro.sigma.ACTION_BIND_MAIL")) {
					String account = intent.getStringExtra("mail_account");
					int status = intent.getIntExtra("mail_status", 0);
					int progress = intent.getIntExtra("mail_progress", 0);
					switch (status) {
						case 101:
							// Marks the account as syncing, which isSyncing reads, and loads with
							// fromRefresh true, so an empty list shows the waiting state.
							syncingAccounts.put(account, true);
							updateSyncProgress(true, account, 0);
							loadMessages(true);
							break;
						case 102:
							updateSyncProgress(true, account, progress);
							loadMessages(true);
							break;
						case 103:
							// When other accounts remain, it passes syncing true, an empty email
							// and progress 0. The bar then shows 0 in the all-accounts view and is
							// hidden when an account is selected. With none left, the bar is
							// hidden and reset.
							syncingAccounts.remove(account);
							updateSyncProgress(syncingAccounts.size() <= 0 ? false : true, "", 0);
							loadMessages(false);
							break;
					}
				}
			}
		}
	};

	public void showDelayDialog(final Context context, final MessageMeta m, final int itemPos, MessageMetaQuery mQuery,
								final MailMetaAdapter mailAdapter) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setIcon(R.mipmap.ic_launcher);
		dialog.setTitle(R.string.mail_delate_title);
		// The three remind times come from stored preferences, with "1" and the two string
		// resources as defaults. They are formatted into the first three options, and the fourth
		// is the plain select label.
		String dateSelected =( String) SettingPrefs.getPreference(context,"today_remind","1");
		String tonight =( String) SettingPrefs.getPreference(context,"tonight_remind",
				mActivity.getString(R.string.tonight_time));
		String tomorrow =( String) SettingPrefs.getPreference(context,"tomorrow_remind",
				mActivity.getString(R.string.tomorrow_time));

		String[] items = new String[]{
				String.format(mActivity.getString(R.string.one_hour_later),dateSelected),
				String.format(mActivity.getString(R.string.tonight),tonight),
				String.format(mActivity.getString(R.string.tomorrow),tomorrow),
				mActivity.getString(R.string.select)};
		// RemindTimeDialogListener handles the chosen option. A scheduled reminder redraws the
		// adapter row at itemPos, and an invalid time shows the scheduled_tip toast instead.
		dialog.setItems(items, new RemindTimeDialogListener(context, m, mQuery, new RemindTimeDialogListener.RemindCallback() {
			@Override
			public void onRemindScheduled() {
				mailAdapter.notifyItemChanged(itemPos);
			}

			@Override
			public void onRemindTimeInvalid() {
				String toastText = context.getString(R.string.scheduled_tip);
				DialogUtils.showCustomToast(context, toastText);
			}
		}));
		dialog.setCancelable(true);
		dialog.create().show();
	}

	/**
	 * View opens mails on tap; Pick turns taps into checkbox toggles and shows the operation bar.
	 */
	public static enum Mode {
		View, Pick
	}

	private MessageMetaQuery mailStore;
	private MailMetaAdapter mailAdapter;
	/**
	 * This list is never reassigned, because the adapter holds this same instance.
	 */
	private ArrayList<MessageMeta> mailMessages = new ArrayList<>();
	/**
	 * Holds the same objects as mailMessages. It is emptied by showMails on every shown result and
	 * by clearSelection.
	 */
	private ArrayList<MessageMeta> selectedMails = new ArrayList<>();
	private Mode mode = Mode.View;
	/**
	 * Set only at the end of init, and read by others through isInitialized.
	 */
	private boolean initialized = false;
	public boolean isInitialized() {
		return initialized;
	}

	private View syncProgressLayout;
	private NumberProgressBar syncProgressBar;
	/**
	 * Account names from BIND broadcasts: added on status 101 and removed on 103.
	 */
	private ArrayMap<String, Boolean> syncingAccounts = new ArrayMap<>();
}
