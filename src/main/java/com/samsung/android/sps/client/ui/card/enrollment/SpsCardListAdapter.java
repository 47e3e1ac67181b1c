/*
 * Shows a RecyclerView list of candidate cards, each row with the brand name, the masked last four
 * digits, card art and a fixed badge, and routes taps by the card's source value. refresh replaces
 * the backing list and triggers a full rebind. onCreateViewHolder inflates the outer holder
 * layout, and makeViewHolder wraps it in a holder that nests the item layout inside.
 * onBindViewHolder chooses how the art loads: source 1 asks the activity's listener
 * asynchronously, and every other source uses bundled default art. Row and add-button clicks
 * either start SpsAddCardActivity (source 4) or call the activity's listener (sources 1 and 3).
 */
package com.samsung.android.sps.client.ui.card.enrollment;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sps.R;
import com.samsung.android.sps.client.ui.card.RoundCornerImageView;
import com.samsung.android.sps.common.utils.SpsCommonUtils;
import com.samsung.android.sps.sdk.card.SpsCardInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SpsCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "SpsCardListAdapter";
    /**
     * Set true in the constructor when the package name contains "spay", otherwise left false.
     */
    protected boolean mIsSamsungPayApp = false;
    protected SpsActivateCardActivity mActivity;
    protected Context mContext;
    /**
     * Passed on to SpsAddCardActivity as the "address" extra, but only when it is non-empty.
     */
    protected String mAddressList;
    /**
     * Created once in the constructor; refresh only changes it in place, so the adapter keeps the
     * same list object for its whole life.
     */
    protected List<SpsCardInfo> mCardList;
    /**
     * Asset folder that SpsCommonUtils.loadSpsDefaultCardArt searches for default art matching the
     * card's brand.
     */
    private final String mCardArtFolder = "card_art_330x213/";

    public SpsCardListAdapter(Context context, SpsActivateCardActivity activity, String addrList) {
        this.mContext = context;

        // A substring match, so a package name containing "spay" anywhere sets the flag.
        if (mContext.getPackageName().contains("spay")) {
            mIsSamsungPayApp = true;
        }

        this.mActivity = activity;
        this.mAddressList = addrList;
        if (mCardList == null) {
            mCardList = new ArrayList<SpsCardInfo>();
        }
    }

    /**
     * Each holder inflates its own copy of the item layout into cardholder_layout when it is
     * built, so binding only has to update the views it finds here.
     */
    protected class SpsCandidateCardHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout mParentLayout;
        protected LinearLayout mCardLayout;
        public View card_art_view;
        public RoundCornerImageView cardImageView;
        public ImageView cardImageBadge;
        public TextView cardBrandTextView;
        public TextView cardLast4TextView;
        public TextView addButton;

        public SpsCandidateCardHolder(View itemView) {
            super(itemView);

            mParentLayout = (RelativeLayout) itemView.findViewById(R.id.cardholder_layout);
            // Inflated without a parent, so the item root's layout_ attributes are not applied;
            // addView then attaches it with the RelativeLayout's default layout params.
            mCardLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.sps_activate_card_list_item, null, false);
            mParentLayout.addView(mCardLayout);

            card_art_view = mCardLayout.findViewById(R.id.card_art_view);
            cardImageView = (RoundCornerImageView) mCardLayout.findViewById(R.id.card_image_view);
            cardImageBadge = (ImageView) mCardLayout.findViewById(R.id.card_image_view_badge);
            cardBrandTextView = (TextView) mCardLayout.findViewById(R.id.card_brand_text_view);
            cardLast4TextView = (TextView) mCardLayout.findViewById(R.id.card_last_four_text_view);
            addButton = (TextView) mCardLayout.findViewById(R.id.add_card_button);
        }
    }

    private int calculateItemCount() {
        return mCardList != null ? mCardList.size() : 0;
    }

    /**
     * Looks up default art for the card's brand in mCardArtFolder and falls back to
     * R.drawable.default_card when nothing is found.
     */
    private void setBrowserCardImage(SpsCandidateCardHolder cardHolder, SpsCardInfo cardInfo) {
        Drawable drawableImage;
        drawableImage = SpsCommonUtils.loadSpsDefaultCardArt(mContext, cardInfo.getBrand().toString(), mCardArtFolder);
        if (null != drawableImage) {
            cardHolder.cardImageView.setImageDrawable(drawableImage);
        } else {
            cardHolder.cardImageView.setImageResource(R.drawable.default_card);
        }
    }

    private void setCardImageBadge(SpsCandidateCardHolder cardHolder) {
        cardHolder.cardImageBadge.setImageResource(R.drawable.pay_list_ic_other);
    }

    /**
     * Asks the activity's listener for art sized to the cardlist_card_image width and height
     * dimensions. The callback rounds a returned bitmap's corners by
     * cardlist_card_image_corner_radius; a null bitmap falls back to the same default-art chain
     * that setBrowserCardImage uses.
     */
    private void setSpayCardImage(final SpsCandidateCardHolder cardHolder, final SpsCardInfo cardInfo) {
        mActivity.mListener.loadInactiveCardArt(cardInfo, new SpsCardArtListener() {
            @Override
            public void onComplete(Bitmap cardArt) {
                if (cardArt != null) {
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(cardHolder.cardImageView.getResources(), cardArt);
                    roundedBitmapDrawable.setCornerRadius((float) mContext.getResources().getDimensionPixelSize(R.dimen.cardlist_card_image_corner_radius));
                    cardHolder.cardImageView.setImageDrawable(roundedBitmapDrawable);
                } else {
                    Drawable drawableImage;
                    drawableImage = SpsCommonUtils.loadSpsDefaultCardArt(mContext, cardInfo.getBrand().toString(), mCardArtFolder);
                    if (drawableImage != null) {
                        cardHolder.cardImageView.setImageDrawable(drawableImage);
                    } else {
                        cardHolder.cardImageView.setImageResource(R.drawable.default_card);
                    }
                }
            }
        }, mContext.getResources().getDimensionPixelSize(R.dimen.cardlist_card_image_width), mContext.getResources().getDimensionPixelSize(R.dimen.cardlist_card_image_height), true);
    }

    /**
     * Starts SpsAddCardActivity for a result with request code 0 and passes the card's brand name
     * and last four digits as extras.
     */
    private void startAddCardActivity(SpsCardInfo cardInfo) {
        Intent intent = new Intent(mContext, SpsAddCardActivity.class);
        intent.putExtra("BrowserCardBrand", cardInfo.getBrand().name());
        intent.putExtra("BrowserCardLast4", cardInfo.getLast4());

        // Set before it is copied into the extra on the next line, so IS_CARD_LIST_ACTIVITY_ALIVE
        // always carries true.
        mActivity.mIsWaitingResult = true;
        intent.putExtra("IS_CARD_LIST_ACTIVITY_ALIVE", mActivity.mIsWaitingResult);
        intent.putExtra("IS_OCR_ACTIVITY_ALIVE", 2);

        if (!TextUtils.isEmpty(mAddressList)) {
            intent.putExtra("address", mAddressList);
        }

        if (mActivity != null) {
            intent.putExtra("sdkVersion", mActivity.mSpsSdkVersion);
        }

        mActivity.startActivityForResult(intent, 0);
    }

    public int getItemCount() {
        return (mCardList == null ? 0 : mCardList.size());
    }

    /**
     * Decodes a bitmap from an asset path. Any failure while opening or decoding returns null, and
     * the stream is closed in finally either way.
     */
    public Bitmap loadBitmapFromAssets(Context context, String imgName) {
        InputStream is = null;
        Bitmap img = null;

        try {
            AssetManager am = context.getAssets();
            is = am.open(imgName);
            img = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }

        return img;
    }

    public RecyclerView.ViewHolder makeViewHolder(View v, int viewType) {
        return new SpsCandidateCardHolder(v);
    }

    /**
     * Text, visibility, card art and both click listeners are all reset on every bind, because
     * recycled holders still carry state from the positions they showed before.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SpsCandidateCardHolder cardHolder = (SpsCandidateCardHolder) holder;
        final SpsCardInfo cardInfo = mCardList.get(position);


        final String cardBrand = cardInfo.getBrand().name();
        final String cardNumber = cardInfo.getLast4();
        final int source = cardInfo.getCardSrc();
        int dimension = R.drawable.card_list_dot;
        // For last4 "1234" the input text is "**** 1234", which SpsCommonUtils turns into a
        // spannable using the card_list_dot drawable and the values 2f and 1f.
        SpannableStringBuilder ssb = SpsCommonUtils.makeCardNumberSpannableWithDot(mContext, "**** " + cardNumber, dimension, 2f, 1f);

        cardHolder.cardBrandTextView.setText(cardBrand);
        cardHolder.cardLast4TextView.setText(ssb);
        cardHolder.card_art_view.setVisibility(View.VISIBLE);
        cardHolder.cardBrandTextView.setVisibility(View.VISIBLE);

        // Only source 1 loads art through the listener; source 4 and any other value both take the
        // default-art path, so the first and last branches do the same thing.
        if (source == 4) {
            setBrowserCardImage(cardHolder, cardInfo);
        } else if (source == 1) {
            setSpayCardImage(cardHolder, cardInfo);
        } else {
            setBrowserCardImage(cardHolder, cardInfo);
        }

        setCardImageBadge(cardHolder);

        // The listeners capture source and cardInfo as they are at bind time, so a tap acts on the
        // card this row was last bound to.
        cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For a row tap, source 4 opens the add-card screen, sources 1 and 3 call
                // onInactiveCardItemClicked, and any other value is ignored.
                if (source == 4) {
                    startAddCardActivity(cardInfo);
                } else if (source == 1) {
                    mActivity.mListener.onInactiveCardItemClicked(cardInfo);
                } else if (source == 3) {
                    mActivity.mListener.onInactiveCardItemClicked(cardInfo);
                }
            }
        });

        cardHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The add button uses the same routing as the row, except that sources 1 and 3
                // call onActiveButtonClicked.
                if (source == 4) {
                    startAddCardActivity(cardInfo);
                } else if (source == 1) {
                    mActivity.mListener.onActiveButtonClicked(cardInfo);
                } else if (source == 3) {
                    mActivity.mListener.onActiveButtonClicked(cardInfo);
                }
            }
        });

    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // and RecyclerView attaches the view itself.
        return makeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sps_card_holder_layout, parent, false), viewType);
    }

    /**
     * Clears the list and then copies every entry across, so later changes to the caller's list do
     * not reach the adapter. notifyDataSetChanged then rebinds all visible rows.
     */
    public void refresh(List<SpsCardInfo> cardList) {
        mCardList.clear();
        mCardList.addAll(cardList);
        notifyDataSetChanged();
    }
}
