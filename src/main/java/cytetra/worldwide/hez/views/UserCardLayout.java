/*
 * Shows a horizontally scrolling row of card views and keeps the `userCards` list in step with the
 * children of one horizontal `LinearLayout`, which is created on the first add. `addCard` appends
 * to both and chooses centred or left gravity, depending on whether the row still fits in the
 * view. `removeCard` takes out the first child whose card matches. After an add, `onLayout`
 * scrolls to the right end. The query methods search `userCards`. The hidden flag and the click
 * listener only reach cards added after they are set.
 */
package cytetra.worldwide.hez.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.listeners.ViewAttachedListener;

import java.util.ArrayList;
import java.util.HashMap;

public class UserCardLayout extends HorizontalScrollView{
	private Context context;
	private LinearLayout cardsContent = null;
	private boolean hide = false;
	private boolean add = false;
	private View.OnClickListener listener;
	public ArrayList<Card> userCards;
	private boolean isScrollable = true;
	
	public UserCardLayout(Context context) {
		super(context);
		this.context= context;
		userCards = new ArrayList<Card>();
	}
	public UserCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context= context;
		userCards = new ArrayList<Card>();
	}
	public UserCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context= context;
        userCards = new ArrayList<Card>();
    }
	
	/**
	 * The container is built lazily on the first call, so calling `removeCard` or `getViewByCard`
	 * before any add would find `cardsContent` null.
	 */
	public void addCard(Card card, ViewAttachedListener viewListener){
		userCards.add(card);
		if(cardsContent == null){
			cardsContent = new LinearLayout(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					(int) getResources().getDimension(R.dimen.cardlayout_height));
			params.gravity = Gravity.CENTER;
			
			
			cardsContent.setLayoutParams(params);
			cardsContent.setOrientation(LinearLayout.HORIZONTAL);
			addView(cardsContent);
		}
		// The card takes the current `hide` value, so a later `setCardsHidden` does not change
		// cards already in the row.
		CardLayout userCard = new CardLayout(context, card, hide);
		userCard.setListener(viewListener);
		userCard.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.card_width), 
				(int) getResources().getDimension(R.dimen.card_height));
		params.setMargins((int)getResources().getDimension(R.dimen.card_margin), 0, 0, 0);
		userCard.setLayoutParams(params);
		userCard.setOnClickListener(listener);		
		// A width of zero means the view or row has not been measured yet, so the row defaults to
		// centred.
		if(getWidth() == 0 || cardsContent.getWidth() == 0){
			FrameLayout.LayoutParams params2 = ((FrameLayout.LayoutParams)cardsContent.getLayoutParams());
			params2.gravity = Gravity.CENTER;
			cardsContent.setLayoutParams(params2);
		}else if(cardsContent.getWidth() + (int) getResources().getDimension(R.dimen.card_width) < getWidth()){
			FrameLayout.LayoutParams params2 = ((FrameLayout.LayoutParams)cardsContent.getLayoutParams());
			params2.gravity = Gravity.CENTER;
			cardsContent.setLayoutParams(params2);
		}else{
			FrameLayout.LayoutParams params2 = ((FrameLayout.LayoutParams)cardsContent.getLayoutParams());
			params2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			cardsContent.setLayoutParams(params2);
		}
		
		
		// Setting this flag makes the next `onLayout` scroll fully right, so the newest card is in
		// view; `removeCard` clears it.
		add=true;
		cardsContent.addView(userCard);
	}
	
	public void removeCard(Card card){
		add = false;
		// Each child's tag is read as a `Card`, and a match needs the same colour and number. Only
		// the first match is removed.
		for(int i = 0; i< cardsContent.getChildCount(); i++){
			Card auxCard = (Card) cardsContent.getChildAt(i).getTag();
			if(auxCard.cardColor == card.cardColor &&
					auxCard.cardNumber == card.cardNumber){
				cardsContent.removeView(cardsContent.getChildAt(i));
				userCards.remove(auxCard);
				break;
			}
		}
		// The width has not been re-measured yet, so one card width is subtracted to estimate the
		// new width. This branch only switches back to centred, never to left.
		if(cardsContent.getWidth() - (int) getResources().getDimension(R.dimen.card_width) < getWidth()){
			FrameLayout.LayoutParams params2 = ((FrameLayout.LayoutParams)cardsContent.getLayoutParams());
			params2.gravity = Gravity.CENTER;
			cardsContent.setLayoutParams(params2);
		}
	}
	
	public void setCardsHidden(boolean hide){
		this.hide = hide;
	}
	
	public void setScrollable(boolean isScrollable){
		this.isScrollable = isScrollable;
	}
	
	public void setCardListener(View.OnClickListener listener){
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(add){
			fullScroll(FOCUS_RIGHT);
		}
	}
	
	public void removeAllCards(){
		userCards.clear();
		if(cardsContent != null){
			cardsContent.removeAllViews();
		}
	}
	
	/**
	 * True if any held card has the same type and shares either the number or the colour.
	 */
	public boolean hasCardType(Card card){
		for(int i = 0; i< userCards.size(); i++){
			if(userCards.get(i).cardType == card.cardType && 
				(userCards.get(i).cardNumber == card.cardNumber ||
				userCards.get(i).cardColor == card.cardColor)){
					return true;
				}
		}
		return false;
	}
	
	public boolean hasCardNumber(Card card){
		for(int i = 0; i< userCards.size(); i++){
			if(userCards.get(i).cardNumber == card.cardNumber){
					return true;
				}
		}
		return false;
	}
	
	public CardLayout getViewByCard(Card card){
		for(int i = 0; i< cardsContent.getChildCount(); i++){
			Card auxCard = (Card) cardsContent.getChildAt(i).getTag();
			if(auxCard.cardColor == card.cardColor &&
					auxCard.cardNumber == card.cardNumber){
				return (CardLayout) cardsContent.getChildAt(i);
			}
		}
		return null;
	}
	
	/**
	 * Counts cards per number, but the result keeps only numbers seen at least twice. Example:
	 * numbers 3, 5, 3, 3 give {3:3, 5:1} internally and return {3:3}.
	 */
	public HashMap<Integer, Integer> getCards(){
		HashMap<Integer, Integer> ronda = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> retorno = new HashMap<Integer, Integer>();
		for(int i=0;i<userCards.size();i++){
			if(ronda.containsKey(userCards.get(i).cardNumber)){
				int value = ronda.get(userCards.get(i).cardNumber);
				ronda.put(userCards.get(i).cardNumber, value+1);
				retorno.put(userCards.get(i).cardNumber, value+1);
			} else{
				ronda.put(userCards.get(i).cardNumber, 1);
			}
		}
		return retorno;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is disabled, touches are never intercepted, so they go to the card views.
		return isScrollable && super.onInterceptTouchEvent(ev);
	}
}
