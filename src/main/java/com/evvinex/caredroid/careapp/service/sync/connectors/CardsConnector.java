/*
 * Syncs a person's insurance cards through the shared module connector and posts start, finish,
 * failure and entity-gone events on the app bus. Remote creation is replaced rather than extended.
 * A card is sent to the server only when the scan session named by its client session id exists
 * and is in state 3. Otherwise createRemote sends nothing, and the parent's createRemote is never
 * called.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.service.api.CardsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import java.sql.SQLException;

public class CardsConnector extends BelovedModuleConnector<Card> {

	private static final String TAG = CardsConnector.class.getSimpleName();
	

	public CardsConnector() {
		super(TAG, new CardsApi(), "person_local_id", TRUE_FLAG);
	}
	
	@Override
	public final void createRemote(Context context, Content content, Session session, SyncParameters params, 
			Person entity, Card relatedEntity) throws SQLException, ClientException, ServerException {
		Person person = entity;
		Card card = relatedEntity;

		// If the last known state of the scan session is 3, the card is recreated on the server
		String sessionId=card.mClientSessionId;
		
		// Takes the DAO from the Content singleton, not from the content argument.
		ScansSessionDao sessionDao = (ScansSessionDao)(Content.getInstance()).getDao(ScansSession.class);
		QueryBuilder<ScansSession, Long> sessionQuery = sessionDao.queryBuilder();
		sessionQuery.where().eq("scan_session_id", sessionId);
		
		ScansSession scanSession=sessionDao.queryForFirst(sessionQuery.prepare());
		
		// mState is compared with the long literal 3L.
		if(scanSession!=null && scanSession.mState==3L){
			// recreate card on server
			CardsApi pa=new CardsApi();
			pa.createCard(session, person, card);
		}
	}

	@Override
	public final void onSyncStarted(Person entity) {
		EventProvider.getBus().post(CardsSyncEvent.start(entity.getLocalId()));
	}

	@Override
	public final void onSyncFinished(Person entity) {
		EventProvider.getBus().post(CardsSyncEvent.finish(entity.getLocalId()));
	}

	@Override
	public final void onSyncFailed(Person entity, Exception exception) {
		Person person = entity;
		EventProvider.getBus().post(CardsSyncEvent.failed(person.getLocalId(),
				new CareAppException("Error while loading the insurance cards for the id=" + person.getLocalId(), exception)));
	}
	
	@Override
	public final void onUpdateError(Context context, Content content, Exception exception, Card entity) {
		// 404 Not found:
		if (exception instanceof NotFoundException) {
			String messageHint = context.getString(R.string.module_insurance_cards_sync_modification_discards);
			EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(messageHint)));
		}
	}

	@Override
	public final void onCreateError(Context context, Content content, Exception exception, Card entity) {
	}


}
