/*
 * Loads two cards for the person whose id comes from the module URI: the newest non-deleted card
 * labelled with one of the resolver's health or Medicare labels, and the newest non-deleted card
 * labelled with its driver license label. run() performs both queries, and pickCard returns one of
 * the two results. pickCard returns null if run() has not yet completed or if no card matched.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

final class CardLoader implements RunnableExt {

	private final Content content;
	private long personId;
	private CardsResolver cardsResolver;

	/**
	 * Newest match among the health and Medicare labels; stays null when the first query returns
	 * nothing.
	 */
	private Card insuranceCard;
	private Card driverLicenseCard;
	private List<String> cardLabels;
	private String driverLicenseLabel;

	/**
	 * All labels are read from the resolver here once, so run() needs no resolver access beyond
	 * the DAO lookup.
	 */
	CardLoader(Uri uri, CardsResolver cardsResolver) {
		content = Content.getInstance();
		personId = ModuleUri.getPersonId(uri);
		this.cardsResolver = cardsResolver;
		cardLabels = new ArrayList<>();
		cardLabels.add(cardsResolver.getHealthLabel());
		cardLabels.add(cardsResolver.getMedicareLabel());
		driverLicenseLabel = cardsResolver.getDriverLicenseLabel();
	}

	@Override
	public final void run() throws Exception {
		final CardDao dao = (CardDao) content.getDao(Card.class);

		// Escape single quotes in the label for the query
		if (driverLicenseLabel.contains("'")) {
			driverLicenseLabel = driverLicenseLabel.replace("'", "''");
		}

		// Query for insurance card
		QueryBuilder<Card, Long> queryBuilder = dao.queryBuilder();
		// Sorting by created_at descending puts the newest card first. For example, with health
		// cards created at t1 < t2, element 0 is the t2 card.
		queryBuilder.orderBy("created_at", false).where() //
				.in("label", cardLabels).and() //
				.eq("person_local_id", personId).and() //
				.eq("is_deleted", false);
		List<Card> cards = dao.query(queryBuilder.prepare());
		if (cards != null && cards.size() > 0) {
			insuranceCard = cards.get(0);
		}

		// Query for driver license card
		queryBuilder.reset();
		queryBuilder.orderBy("created_at", false).where() //
				.eq("label", driverLicenseLabel).and() //
				.eq("person_local_id", personId).and() //
				.eq("is_deleted", false);
		cards = dao.query(queryBuilder.prepare());
		if (cards != null && cards.size() > 0) {
			driverLicenseCard = cards.get(0);
		}
	}

	/**
	 * Uses the scanned label to choose between the two loaded cards; any label that is not a
	 * driver license falls back to the insurance card.
	 */
	public final Card pickCard(CardScannerParameters parameters) {
		return cardsResolver.isDriverLicenseCard(parameters.mCardLabel) ? driverLicenseCard : insuranceCard;
	}
}
