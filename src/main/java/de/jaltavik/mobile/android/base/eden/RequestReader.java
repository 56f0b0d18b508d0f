/*
 * Runs the receive loop for server messages. readRequests reads a ten-byte header per message: two
 * dropped bytes, a short type, a short version and an int length. handleRequest then maps the type
 * to a Request subclass whose constructor decodes the payload from the same stream. Each decoded
 * Request is posted as a Runnable to DataManager's uiHandler, and Request.run later calls handle
 * with DataManager's serverConnection. Messages of unknown type are skipped by their length. Any
 * failure ends the loop with running set to false, after which post forwards nothing. close only
 * closes the stream and leaves running as it is.
 */
package de.jaltavik.mobile.android.base.eden;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.request.AcceptBuddy;
import de.jaltavik.mobile.android.base.eden.request.AdvertizingConfigurationInterstitialRequest;
import de.jaltavik.mobile.android.base.eden.request.AlreadyLoggedOnRequest;
import de.jaltavik.mobile.android.base.eden.request.AmazonPaidFailedRequest;
import de.jaltavik.mobile.android.base.eden.request.AmazonPayedRequest;
import de.jaltavik.mobile.android.base.eden.request.AuthenticateCreditCardRequest;
import de.jaltavik.mobile.android.base.eden.request.BankTransactionsRequest;
import de.jaltavik.mobile.android.base.eden.request.BlockedUserListRequest;
import de.jaltavik.mobile.android.base.eden.request.BuddyListRequest;
import de.jaltavik.mobile.android.base.eden.request.CanParkConnectionRequest;
import de.jaltavik.mobile.android.base.eden.request.ChangePasswordFailedRequest;
import de.jaltavik.mobile.android.base.eden.request.ChangePasswordSuccessRequest;
import de.jaltavik.mobile.android.base.eden.request.CheckNameAvaibleRequest;
import de.jaltavik.mobile.android.base.eden.request.CountryBannerChangedRequest;
import de.jaltavik.mobile.android.base.eden.request.CreditCardDataInvalidRequest;
import de.jaltavik.mobile.android.base.eden.request.CreditCardPaymentFailedRequest;
import de.jaltavik.mobile.android.base.eden.request.CreditCardPaymentSuccessRequest;
import de.jaltavik.mobile.android.base.eden.request.DatingFetchUsersRequest;
import de.jaltavik.mobile.android.base.eden.request.DatingSetUserFailedRequest;
import de.jaltavik.mobile.android.base.eden.request.DeleteBuddyNewRequest;
import de.jaltavik.mobile.android.base.eden.request.DeliverAccountDataRequest;
import de.jaltavik.mobile.android.base.eden.request.DeletePictureOkRequest;
import de.jaltavik.mobile.android.base.eden.request.DialogMarkedAsRead;
import de.jaltavik.mobile.android.base.eden.request.DisableReturnAd;
import de.jaltavik.mobile.android.base.eden.request.DisplayMessageEvent;
import de.jaltavik.mobile.android.base.eden.request.ExtendedCard2;
import de.jaltavik.mobile.android.base.eden.request.FetchCreditCard2;
import de.jaltavik.mobile.android.base.eden.request.FetchNextNewsPaperArticleFailed;
import de.jaltavik.mobile.android.base.eden.request.FortumaServiceId;
import de.jaltavik.mobile.android.base.eden.request.GetBuddiesNew;
import de.jaltavik.mobile.android.base.eden.request.GetPaymentUrlFailed;
import de.jaltavik.mobile.android.base.eden.request.GetPaymentUrlSuccess;
import de.jaltavik.mobile.android.base.eden.request.MailMessageId;
import de.jaltavik.mobile.android.base.eden.request.OnePlayerRanking;
import de.jaltavik.mobile.android.base.eden.request.OwnExtendedCard;
import de.jaltavik.mobile.android.base.eden.request.PlayerRankingExt;
import de.jaltavik.mobile.android.base.eden.request.RemovedFromPartyRequest;
import de.jaltavik.mobile.android.base.eden.request.RemoveUsersServerRequest;
import de.jaltavik.mobile.android.base.eden.request.RequestAcceptBuddyNewFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestAcceptDating;
import de.jaltavik.mobile.android.base.eden.request.RequestAdvertizingConfigurationUserlist;
import de.jaltavik.mobile.android.base.eden.request.RequestGetUnreadMailCount;
import de.jaltavik.mobile.android.base.eden.request.RequestGooglePayDescriptors;
import de.jaltavik.mobile.android.base.eden.request.RequestGooglePlayPayed;
import de.jaltavik.mobile.android.base.eden.request.RequestGooglePlayPayload;
import de.jaltavik.mobile.android.base.eden.request.RequestInsertBlockedUser;
import de.jaltavik.mobile.android.base.eden.request.RequestInsertFavorite;
import de.jaltavik.mobile.android.base.eden.request.RequestInsertUser2;
import de.jaltavik.mobile.android.base.eden.request.RequestIsWritingMessage;
import de.jaltavik.mobile.android.base.eden.request.RequestKillLogout;
import de.jaltavik.mobile.android.base.eden.request.RequestLargeServiceRequest;
import de.jaltavik.mobile.android.base.eden.request.RequestLastEvent;
import de.jaltavik.mobile.android.base.eden.request.RequestLastVisitors;
import de.jaltavik.mobile.android.base.eden.request.RequestLogonFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestLogonXSuccess;
import de.jaltavik.mobile.android.base.eden.request.RequestMobileChunk;
import de.jaltavik.mobile.android.base.eden.request.RequestMobileConfiguration;
import de.jaltavik.mobile.android.base.eden.request.RequestMobileFirstMonth;
import de.jaltavik.mobile.android.base.eden.request.RequestMobileFirstMonthFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestMobileHasNoPassword;
import de.jaltavik.mobile.android.base.eden.request.RequestMobileHasToPay;
import de.jaltavik.mobile.android.base.eden.request.RequestMobileSetLocation;
import de.jaltavik.mobile.android.base.eden.request.RequestMyCountry;
import de.jaltavik.mobile.android.base.eden.request.RequestMyIPAdress;
import de.jaltavik.mobile.android.base.eden.request.RequestMyLocation;
import de.jaltavik.mobile.android.base.eden.request.RequestNewCard;
import de.jaltavik.mobile.android.base.eden.request.RequestNewColor;
import de.jaltavik.mobile.android.base.eden.request.RequestNewCommunicationFlagEvent;
import de.jaltavik.mobile.android.base.eden.request.RequestNewPlace;
import de.jaltavik.mobile.android.base.eden.request.RequestNewVisitor;
import de.jaltavik.mobile.android.base.eden.request.RequestNewsPaperArticle;
import de.jaltavik.mobile.android.base.eden.request.RequestNewsPaperArticlePrize;
import de.jaltavik.mobile.android.base.eden.request.RequestNewsPaperWriteRemainingDays;
import de.jaltavik.mobile.android.base.eden.request.RequestPartyData;
import de.jaltavik.mobile.android.base.eden.request.RequestPartyEntered;
import de.jaltavik.mobile.android.base.eden.request.RequestPartyMessage;
import de.jaltavik.mobile.android.base.eden.request.RequestPartyUserCounter;
import de.jaltavik.mobile.android.base.eden.request.RequestPartyUsers;
import de.jaltavik.mobile.android.base.eden.request.RequestPasswordForgotten;
import de.jaltavik.mobile.android.base.eden.request.RequestPasswordForgottenFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestPayed;
import de.jaltavik.mobile.android.base.eden.request.RequestPayoutPromotion;
import de.jaltavik.mobile.android.base.eden.request.RequestPayoutPromotionCreate;
import de.jaltavik.mobile.android.base.eden.request.RequestPaymentStatus;
import de.jaltavik.mobile.android.base.eden.request.RequestParkConnectionReceivedByServer;
import de.jaltavik.mobile.android.base.eden.request.RequestPictureCertificateChanged;
import de.jaltavik.mobile.android.base.eden.request.RequestPictureStatusChanged;
import de.jaltavik.mobile.android.base.eden.request.RequestPlayerOut;
import de.jaltavik.mobile.android.base.eden.request.RequestPostalCodeToCity;
import de.jaltavik.mobile.android.base.eden.request.RequestProtectUntil;
import de.jaltavik.mobile.android.base.eden.request.RequestReadExtendedCard2Failed;
import de.jaltavik.mobile.android.base.eden.request.RequestReadMailFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestReadyForAudioParty;
import de.jaltavik.mobile.android.base.eden.request.RequestReasonCloseConn;
import de.jaltavik.mobile.android.base.eden.request.RequestRemoveOrTerminateUserFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestRemoveOrTerminateUserSuccess;
import de.jaltavik.mobile.android.base.eden.request.RequestRemoveUser;
import de.jaltavik.mobile.android.base.eden.request.RequestRSAKeys;
import de.jaltavik.mobile.android.base.eden.request.RequestTwilioAccessToken;
import de.jaltavik.mobile.android.base.eden.request.RequestUpdateBuddyStatusNew;
import de.jaltavik.mobile.android.base.eden.request.RequestUpdateDatingStatus;
import de.jaltavik.mobile.android.base.eden.request.RequestUpdatePlayerRanking;
import de.jaltavik.mobile.android.base.eden.request.RequestUserlistChunk;
import de.jaltavik.mobile.android.base.eden.request.RequestUserlistHeader;
import de.jaltavik.mobile.android.base.eden.request.RequestUserlistLoaded;
import de.jaltavik.mobile.android.base.eden.request.RequestUsersCardVisitedFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoDatingLeft;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoDatingRoom;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamAvaibleTimeUpdate;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamCanEnterFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamCanEnterSuccess;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamCountChanged;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamCreationFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamCreationSuccess;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamInsert;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamKill;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamKillFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamList;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamMessage;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamRemainingViewTime;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamRemove;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamUpdate;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamViewerInsert;
import de.jaltavik.mobile.android.base.eden.request.RequestVideoStreamViewerRemove;
import de.jaltavik.mobile.android.base.eden.request.RequestWelcome;
import de.jaltavik.mobile.android.base.eden.request.RequestWriteMailFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestWriteMailSuccess;
import de.jaltavik.mobile.android.base.eden.request.RequestWriteMessageFailed;
import de.jaltavik.mobile.android.base.eden.request.RequestWriteMessageSuccess;
import de.jaltavik.mobile.android.base.eden.request.RewardedVideoConfigurationRequest;
import de.jaltavik.mobile.android.base.eden.request.SendDialogRequest;
import de.jaltavik.mobile.android.base.eden.request.ServerConfig;
import de.jaltavik.mobile.android.base.eden.request.ServerPaymodeFlagsRequest;
import de.jaltavik.mobile.android.base.eden.request.ServerVersionRequest;
import de.jaltavik.mobile.android.base.eden.request.ServiceCallRequest;
import de.jaltavik.mobile.android.base.eden.request.ServiceInsertedRequest;
import de.jaltavik.mobile.android.base.eden.request.ServiceRemovedRequest;
import de.jaltavik.mobile.android.base.eden.request.SessionIdRequest;
import de.jaltavik.mobile.android.base.eden.request.SetCommunicationFlagsRequest;
import de.jaltavik.mobile.android.base.eden.request.SetExtendedCardRequest;
import de.jaltavik.mobile.android.base.eden.request.SetLimitationRequest;
import de.jaltavik.mobile.android.base.eden.request.SetPasswordFailedRequest;
import de.jaltavik.mobile.android.base.eden.request.SetPasswordOKRequest;
import de.jaltavik.mobile.android.base.eden.request.SetPasswordSuccessRequest;
import de.jaltavik.mobile.android.base.eden.request.SetPostPasswordFailedRequest;
import de.jaltavik.mobile.android.base.eden.request.SetPostPasswordSuccessRequest;
import de.jaltavik.mobile.android.base.eden.request.SetPrePasswordFailedRequest;
import de.jaltavik.mobile.android.base.eden.request.SetPrePasswordSuccessRequest;
import de.jaltavik.mobile.android.base.eden.request.SetServerFlagsRequest;
import de.jaltavik.mobile.android.base.eden.request.SetVisitorFlagsRequest;
import de.jaltavik.mobile.android.base.eden.request.ShowSpecialActionToBecomeInhabitantRequest;
import de.jaltavik.mobile.android.base.eden.request.SpecialMessagesAllowedToSendRequest;
import de.jaltavik.mobile.android.base.eden.request.SuperSonicPasswordSuccessAndPayedRequest;
import de.jaltavik.mobile.android.base.eden.request.SuperSonicPossibilitiesRequest;
import de.jaltavik.mobile.android.base.eden.request.SuperSonicStatusRequest;
import de.jaltavik.mobile.android.base.eden.request.SuperSonicUseFailedRequest;
import de.jaltavik.mobile.android.base.eden.request.Time;
import de.jaltavik.mobile.android.base.eden.request.TwilioIdentity;
import de.jaltavik.mobile.android.base.eden.request.TypedMessage;
import de.jaltavik.mobile.android.base.eden.request.UserSaldo;
import de.jaltavik.mobile.android.base.eden.request.AcceptDatingFailedRequest;

import java.io.DataInputStream;

/**
 * Aktiver reader für ankommende requests
 * 
 */
class RequestReader
{

    private static final String logTag = RequestReader.class.getName();

    /**
     * Der InputStream vom Server
     */
    private final DataInputStream input;

    /**
     * Kennzeichen, ob der Reader aktiv ist oder nicht.
     */
    private volatile boolean running = true;

    /**
     * Konstruktor
     * @param input Der InputStream vom Server
     */
    public RequestReader(final DataInputStream input)
    {
        // Stores the stream only. The first readRequests pass expects the stream to be positioned
        // at a message header, since it starts reading header bytes at once.
        this.input = input;
    }

    /**
     * Stoppt den Reader.
     */
    public final void close()
    {
        // Any error from closing is swallowed, and running is left untouched. readRequests stops
        // only when a read or decode throws, so its loop ends through the exception path rather
        // than through state set here.
        try
        {
            input.close();
        }
        catch (final Exception ex)
        {
            // ignorieren.
        }
    }

    /**
     * Aktiver Reader. Liest Requests vom Server und gibt diese an die UI-Anwendung weiter.
     * 
     * @throws Exception
     */
    public final void readRequests() throws Exception
    {
        // The outer handler sees the wrapped exception thrown by the inner catch, so every exit
        // from the loop passes through it and leaves running false.
        try
        {
            // running is set to false only in the outer catch, right before rethrowing, so this
            // loop is left only through an exception.
            while (running)
            {
                // Reset to 0 on each pass so the inner catch can tell whether the failure came
                // before the type was read. 0 has no case label in handleRequest.
                short type = 0;
                final DataInputStream input = this.input;
                try
                {
                    // Header:
                    type = readRequestType();

                    // Big-endian short whose value is not passed on, but it must be read to reach
                    // the length field. Two dropped bytes, the type short, this short and the
                    // length int make ten header bytes in all.
                    final short version = input.readShort();
                    // The length counts the whole message including its ten header bytes, which is
                    // why the default branch of handleRequest subtracts 10. Known types ignore it
                    // and leave payload reading to their constructors.
                    final int length = input.readInt();

                    // Trace sent before decoding. The matching trace below follows only when
                    // decoding returns normally.
                    DataManager.getInstance().sendVideoMessage(0,
                            "Reader: received request " + type + " with legth(" + length + ")");

                    // Known types never consult length, so each constructor must consume exactly
                    // its message's payload. Reading one byte more or less puts the next header
                    // read at the wrong offset, and every later message is misread with it.
                    handleRequest(input, type, length);

                    // Reached only after decoding returned normally. The Request may not have been
                    // handled yet, because post only queues it.
                    DataManager.getInstance().sendVideoMessage(0, "Reader: readed request " + type);
                }
                catch (final Exception ex)
                {
                    // Only positive types are traced. A failure while reading the type leaves it
                    // at 0, and a failure on a negative type such as -10000 goes untraced, though
                    // both cases are rethrown below.
                    if (type > 0)
                    {
                        DataManager.getInstance().sendVideoMessage(1,
                                "Reader: exception while handling request " + type);
                    }
                    // Any failure, end of stream included, is replaced by a plain Exception whose
                    // message holds only the type, for example "Error in handling request 10001".
                    throw new Exception("Error in handling request " + type);
                }
            }
        }
        catch (final Exception ex)
        {
            // Marks the reader stopped before the exception reaches the caller. From then on post
            // forwards nothing, and a second call to readRequests would return at once because the
            // loop condition is already false.
            running = false;
            throw ex;
        }
    }

    /**
     * Liest den Anfang des Headers und liefert den Request-Typ.
     */
    private short readRequestType() throws Exception
    {
        // Reads four bytes: two single bytes whose values are dropped, then a big-endian short. If
        // the last two bytes are 0x27, 0x11, the type is 0x2711 = 10001 (RequestWelcome). If they
        // are 0xD8, 0xF0, the type is -10000 (RequestLogonFailed).
        final DataInputStream input = this.input;
        // Header:
        input.read();
        // Both dropped bytes use read(), which returns -1 at stream end instead of throwing.
        input.read();
        // readShort throws EOFException at stream end, so an ended stream stops the loop here at
        // the latest.
        return input.readShort(); // requestType
    }

    /**
     * Dekodiert den eigentlichen Request und schiebt ihn an den uiHandler weiter.
     * Unbekannte Requests werden übersprungen.
     */
    private void handleRequest(final DataInputStream input, final short requestType, final int length) throws Exception
    {
        // Many positive codes have a negated twin mapped to a Failed class, for example 13211 to
        // RequestVideoStreamCreationSuccess and -13211 to RequestVideoStreamCreationFailed, so
        // check both signs when adding a type. Every case except default builds exactly one
        // Request and posts it. A class built without the stream requires its message to end with
        // the header.
        switch (requestType)
        {
        // -23412 and -23393 both decode CreditCardPaymentFailedRequest. They mirror 23412 and
        // 23393 further down, which both create CreditCardPaymentSuccessRequest.
        case -23412: // CreditCardPaymentFailedRequest
            post(new CreditCardPaymentFailedRequest(input));
            break;
        case -23393: // CreditCardPaymentFailedRequest
            post(new CreditCardPaymentFailedRequest(input));
            break;
        case -23151: // RequestAcceptBuddyNewFailed
            post(new RequestAcceptBuddyNewFailed(input));
            break;
        // -22006 falls through to -22005, so both decode the same class. 22006 and 22005 pair the
        // same way on the positive side.
        case -22006:
        case -22005: // RequestRemoveOrTerminateUserFailed
            post(new RequestRemoveOrTerminateUserFailed(input));
            break;
        case -18023: // AcceptDatingFailedRequest
            post(new AcceptDatingFailedRequest(input));
            break;
        case -18021: // DatingSetUserFailedRequest
            post(new DatingSetUserFailedRequest(input));
            break;
        // There is no case for positive 18001; newspaper articles are decoded under 18002 instead.
        case -18001: // FetchNextNewsPaperArticleFailed
            post(new FetchNextNewsPaperArticleFailed(input));
            break;
        // -17008 mirrors 17008 (RequestWriteMailSuccess). -17004 has no positive twin here, while
        // 17005 decodes MailMessageId.
        case -17008: // RequestWriteMailFailed
            post(new RequestWriteMailFailed(input));
            break;
        case -17004: // RequestReadMailFailed
            post(new RequestReadMailFailed(input));
            break;
        case -15160: // RequestPasswordForgottenFailed
            post(new RequestPasswordForgottenFailed(input));
            break;
        // -15109 reads a payload into SetPasswordFailedRequest, while its twin 15109 builds
        // SetPasswordOKRequest from the header alone.
        case -15109: // SetPasswordFailedRequest
            post(new SetPasswordFailedRequest(input));
            break;
        case -15101: // ChangePasswordFailedRequest
            post(new ChangePasswordFailedRequest(input));
            break;
        // These three video codes mirror 13236, 13219 and 13211 below, which decode
        // RequestVideoStreamCanEnterSuccess, RequestVideoStreamKill and
        // RequestVideoStreamCreationSuccess.
        case -13236: // RequestVideoStreamCanEnterFailed
            post(new RequestVideoStreamCanEnterFailed(input));
            break;
        case -13219: // RequestVideoStreamKillFailed
            post(new RequestVideoStreamKillFailed(input));
            break;
        case -13211: // RequestVideoStreamCreationFailed
            post(new RequestVideoStreamCreationFailed(input));
            break;
        case -13005: // RequestWriteMessageFailed
            post(new RequestWriteMessageFailed(input));
            break;
        case -12063: // RequestReadExtendedCard2Failed
            post(new RequestReadExtendedCard2Failed(input));
            break;
        // The positive twin 12013 decodes RequestLastVisitors, so twin classes need not share a
        // name stem.
        case -12013: // RequestUsersCardVisitedFailed
            post(new RequestUsersCardVisitedFailed(input));
            break;
        case -10991: // SetPostPasswordFailedRequest
            post(new SetPostPasswordFailedRequest(input));
            break;
        case -10990: // SetPrePasswordFailedRequest
            post(new SetPrePasswordFailedRequest(input));
            break;
        case -10930: // RequestMobileFirstMonthFailed
            post(new RequestMobileFirstMonthFailed(input));
            break;
        // Mirrors 10602 (AmazonPayedRequest); both classes read their payload from the stream.
        case -10602: // AmazonPaidFailedRequest
            post(new AmazonPaidFailedRequest(input));
            break;
        // Seven negative codes share GetPaymentUrlFailed. Each is the negation of one of the seven
        // codes that share GetPaymentUrlSuccess further down, from 10110 to 10412.
        case -10412:
        case -10411:
        case -10200:
        case -10160:
        case -10130:
        case -10120:
        case -10110: // GetPaymentUrlFailed
            post(new GetPaymentUrlFailed(input));
            break;
        // -10323 stands outside numeric order. Label order has no effect on dispatch, and the
        // compiler rejects any label that appears twice in this switch.
        case -10323: // SuperSonicUseFailedRequest
            post(new SuperSonicUseFailedRequest(input));
            break;
        // Since this type is negative, a failure while decoding it is rethrown by readRequests
        // without the level-1 trace.
        case -10000: // logon failed
            post(new RequestLogonFailed(input));
            break;
        case 10001: // RequestWelcome
            post(new RequestWelcome(input));
            break;
        case 10005: // RequestMyIPAdress
            post(new RequestMyIPAdress(input));
            break;
        case 10009: // RequestLogonXSuccess
            // Logon success arrives as 10009, and logon failure arrives as -10000 rather than
            // -10009.
            post(new RequestLogonXSuccess(input));
            break;
        case 10018: // SetServerFlagsRequest
            post(new SetServerFlagsRequest(input));
            break;
        case 10027: // ServerPaymodeFlagsRequest
            post(new ServerPaymodeFlagsRequest(input));
            break;

        case 10036: // RequestUserlistLoaded
            // RequestUserlistLoaded reads nothing from the stream, so this message must end with
            // its header. Any extra bytes would be taken as the next header.
            post(new RequestUserlistLoaded());
            break;
        case 10050: // ServerVersionRequest
            post(new ServerVersionRequest(input));
            break;
        case 10051: // ServerConfig
            post(new ServerConfig(input));
            break;
        case 10052: // SetLimitationRequest
            post(new SetLimitationRequest(input));
            break;

        case 10053: // AdvertizingConfigurationInterstitialRequest
            post(new AdvertizingConfigurationInterstitialRequest(input));
            break;

        // CanParkConnectionRequest, RequestParkConnectionReceivedByServer and
        // AlreadyLoggedOnRequest are likewise built without the stream, so their messages carry no
        // payload.
        case 10085: // CanParkConnectionRequest
            post(new CanParkConnectionRequest());
            break;
        case 10086: // RequestParkConnectionReceivedByServer
            post(new RequestParkConnectionReceivedByServer());
            break;

        case 10089: // AlreadyLoggedOnRequest
            post(new AlreadyLoggedOnRequest());
            break;

        // Paysystem zeugs:
        case 10110:
        case 10120:
        case 10130:
        case 10160:
        case 10200:
        case 10411:
        case 10412: // GetPaymentUrlSuccess
            // Seven codes from 10110 to 10412 fall through to GetPaymentUrlSuccess, which reads
            // its payload. Their negations reach GetPaymentUrlFailed above.
            post(new GetPaymentUrlSuccess(input));
            break;

        case 10111:
        case 10121:
        case 10131:
        // 10111, 10121, 10131 and 10201 share RequestPaymentStatus, which reads its payload from
        // the stream.
        case 10201: // RequestPaymentStatus
            post(new RequestPaymentStatus(input));
            break;

        case 10153: // RequestAdvertizingConfigurationUserlist
            post(new RequestAdvertizingConfigurationUserlist(input));
            break;

        case 10155: // CheckNameAvaibleRequest
            post(new CheckNameAvaibleRequest(input));
            break;

        // Eight codes, 10112 through 15116, fall through to a SetPasswordSuccessRequest built
        // without input. 10603 further down creates the same class on its own, so check both
        // places when changing this handling.
        case 10112:
        case 10122:
        case 10132:
        case 10162:
        case 10202:
        case 10404:
        case 10810:
        case 15116: // SetPasswordSuccessRequest
            post(new SetPasswordSuccessRequest());
            break;

        case 10321: // SuperSonicStatusRequest
            post(new SuperSonicStatusRequest(input));
            break;
        case 10322: // SuperSonicPossibilitiesRequest
            post(new SuperSonicPossibilitiesRequest(input));
            break;
        case 10324: // SuperSonicPasswordSuccessAndPayedRequest
            // Built without input, unlike the neighbouring SuperSonic status and possibilities
            // messages, which decode payloads.
            post(new SuperSonicPasswordSuccessAndPayedRequest());
            break;
        case 10417: // FortumaServiceId
            post(new FortumaServiceId(input));
            break;

        // Payed-nachrichten:
        case 10163:
        case 10403:
        case 15115: // RequestPayed
            // 10163, 10403 and 15115 all produce a RequestPayed built from the header alone.
            post(new RequestPayed());
            break;

        case 10500: // DisplayMessageEvent
            post(new DisplayMessageEvent(input));
            break;

        case 10602: // AmazonPayedRequest
            post(new AmazonPayedRequest(input));
            break;
        case 10603: // SetPasswordSuccessRequest
            // Same class as the eight-code group above, but listed as a separate case.
            post(new SetPasswordSuccessRequest());
            break;

        case 10700: // Android Config Request
            post(new RequestMobileConfiguration(input));
            break;
        case 10701: // DisableReturnAd
            // DisableReturnAd takes no input, so its message has no payload.
            post(new DisableReturnAd());
            break;

        case 10753: // Jaltavik: RewardedVideoconfiguration
            post(new RewardedVideoConfigurationRequest(input));
            break;

        case 10760:// Jaltavik: SpecialMessagesAllowedToSendRequest
            post(new SpecialMessagesAllowedToSendRequest(input));
            break;

        case 10801: // 10801
            // 10801, 10802 and 10804 decode Google Play messages. 10803 has no case, so it would
            // be skipped by length in default.
            post(new RequestGooglePayDescriptors(input));
            break;

        case 10802: // 10802
            post(new RequestGooglePlayPayed(input));
            break;

        case 10804: // 10804
            post(new RequestGooglePlayPayload(input));
            break;

        case 10910: // RequestMobileHasToPay
            post(new RequestMobileHasToPay(input));
            break;
        case 10920: // RequestMobileHasNoPassword
            // RequestMobileHasNoPassword and RequestMobileFirstMonth take no input. Their negative
            // counterpart -10930 maps to RequestMobileFirstMonthFailed, which does read a payload.
            post(new RequestMobileHasNoPassword());
            break;
        case 10930: // RequestMobileFirstMonth
            post(new RequestMobileFirstMonth());
            break;
        case 10950: // RequestMobileSetLocation
            post(new RequestMobileSetLocation(input));
            break;
        case 10960:	//RequestTwilioAccessToken
            post(new RequestTwilioAccessToken(input));
            break;
        case 10961:	//TwilioIdentity
            post(new TwilioIdentity(input));
            break;

        case 10990: // SetPrePasswordSuccessRequest
            // 10990 and 10991 build their success objects from the header alone. -10990 and -10991
            // decode payloads into the matching Failed classes.
            post(new SetPrePasswordSuccessRequest());
            break;
        case 10991: // SetPostPasswordSuccessRequest
            post(new SetPostPasswordSuccessRequest());
            break;
        case 11001: // RequestRemoveUser
            post(new RequestRemoveUser(input));
            break;
        case 11002: // Ort hinzu
            post(new RequestNewPlace(input));
            break;
        case 11003: // Core: Insert Color
            post(new RequestNewColor(input));
            break;
        case 11004: // RequestNewCard
            post(new RequestNewCard(input));
            break;
        case 11012: // Core: Insert User
            post(new RequestInsertUser2(input));
            break;
        case 11018: // REMOVEUSERSREQUESTForJedermann
            post(new RemoveUsersServerRequest(input));
            break;
        case 11031: // RequestUserlistHeader
            post(new RequestUserlistHeader(input));
            break;
        case 11032: // RequestUserlistChunk
            post(new RequestUserlistChunk(input));
            break;
        case 11100: // RequestLastEvent
            post(new RequestLastEvent(input));
            break;
        case 11300: // RequestMobileChunk
            post(new RequestMobileChunk(input));
            break;

        case 12004: // SetExtendedCardRequest
            // SetExtendedCardRequest carries no payload, while 12007 and 12063 read theirs from
            // the stream.
            post(new SetExtendedCardRequest());
            break;
        case 12007: // Own Extendedcard
            post(new OwnExtendedCard(input));
            break;
        case 12013: // RequestLastVisitors
            post(new RequestLastVisitors(input));
            break;
        case 12031: // PLZToCity
            post(new RequestPostalCodeToCity(input));
            break;
        case 12035: // Mein Land
            post(new RequestMyCountry(input));
            break;
        case 12036: // Meine Location
            post(new RequestMyLocation(input));
            break;
        case 12063: // ExtendedCard2
            post(new ExtendedCard2(input));
            break;
        case 12100: // DeletePictureOkRequest
            post(new DeletePictureOkRequest(input));
            break;
        case 12101: // Profilbildstatus ändern
            post(new RequestPictureStatusChanged(input));
            break;
        // 12121 has no inline name; it decodes RequestPictureCertificateChanged.
        case 12121:
            post(new RequestPictureCertificateChanged(input));
            break;
        case 12132: // Banner:
            post(new CountryBannerChangedRequest(input));
            break;
        case 13005: // RequestWriteMessageSuccess
            post(new RequestWriteMessageSuccess(input));
            break;
        case 13006: // Message received
            post(new TypedMessage(input));
            break;

        case 13100: // RequestIsWritingMessage
            post(new RequestIsWritingMessage(input));
            break;
        case 13204: // RequestVideoDatingRoom
            post(new RequestVideoDatingRoom(input));
            break;
        case 13205: // RequestVideoDatingLeft
            // RequestVideoDatingLeft is the only video case from 13204 to 13253 that is built
            // without the stream.
            post(new RequestVideoDatingLeft());
            break;
        case 13211: // RequestVideoStreamCreationSuccess
            post(new RequestVideoStreamCreationSuccess(input));
            break;
        case 13212: // VideoStreamListRequest
            post(new RequestVideoStreamList(input));
            break;
        case 13214: // VideoStreamInsert
            post(new RequestVideoStreamInsert(input));
            break;
        case 13215: // VideoStreamRemove
            post(new RequestVideoStreamRemove(input));
            break;
        case 13218: // VideoStreamMessage
            post(new RequestVideoStreamMessage(input));
            break;
        case 13219: // RequestVideoStreamKill
            post(new RequestVideoStreamKill(input));
            break;
        case 13221: // VideoStreamUpdate
            post(new RequestVideoStreamUpdate(input));
            break;
        case 13236: // VideoStreamCanEnterSuccessRequest
            post(new RequestVideoStreamCanEnterSuccess(input));
            break;
        case 13241: // VideoStreamViewerListRequest
            post(new RequestVideoStreamViewerInsert(input));
            break;
        case 13242: // VideoStreamViewerRemove
            post(new RequestVideoStreamViewerRemove(input));
            break;
        case 13246: // VideoStreamCountChanged
            post(new RequestVideoStreamCountChanged(input));
            break;
        case 13252: // AvaiableTimeUpdate
            post(new RequestVideoStreamAvaibleTimeUpdate(input));
            break;
        case 13253: // StreamRemainingViewTime
            post(new RequestVideoStreamRemainingViewTime(input));
            break;
        case 14001: // RequestProtectUntil
            post(new RequestProtectUntil(input));
            break;
        case 15003: // CreditCardDataInvalidRequest
            post(new CreditCardDataInvalidRequest(input));
            break;
        case 15032: // CardsOnCard
            post(new FetchCreditCard2(input));
            break;
        case 15099: // ChangePasswordSuccessRequest
            // ChangePasswordSuccessRequest and SetPasswordOKRequest are built from the header
            // alone, while their negative twins -15101 and -15109 read payloads.
            post(new ChangePasswordSuccessRequest());
            break;
        case 15109: // SetPasswordOKRequest
            post(new SetPasswordOKRequest());
            break;
        case 15120: // Authenticate2
            post(new AuthenticateCreditCardRequest(input));
            break;
        case 15160: // PasswordForgotten
            post(new RequestPasswordForgotten(input));
            break;
        case 15502: // RequestPayoutPromotion
            post(new RequestPayoutPromotion(input));
            break;
        case 15503: // PayoutPromotion2
            post(new RequestPayoutPromotionCreate(input));
            break;
        case 16001: // SendDialogRequest
            post(new SendDialogRequest(input));
            break;
        case 16003: // DialogMarkedAsRead
            post(new DialogMarkedAsRead(input));
            break;
        case 17005: // MailMessageId
            post(new MailMessageId(input));
            break;
        case 17008: // RequestWriteMailSuccess
            post(new RequestWriteMailSuccess(input));
            break;
        case 17014: // RequestGetUnreadMailCount
            post(new RequestGetUnreadMailCount(input));
            break;
        case 18002: // Newspaper Article
            post(new RequestNewsPaperArticle(input));
            break;
        case 18007: // Remaining Newsarticle write Days:
            post(new RequestNewsPaperWriteRemainingDays(input));
            break;
        case 18009: // 18009
            post(new RequestNewsPaperArticlePrize(input));
            break;
        case 18020: // DatingFetchUsersRequest
            post(new DatingFetchUsersRequest(input));
            break;
        case 18022: // UpdateDatingStatusRequest
            post(new RequestUpdateDatingStatus(input));
            break;
        case 18023: // 18023
            post(new RequestAcceptDating(input));
            break;
        case 19512: // ShowSpecialActionToBecomeInhabitantRequest
            post(new ShowSpecialActionToBecomeInhabitantRequest(input));
            break;
        // 22006 falls through to 22005, mirroring the -22006/-22005 pair that yields
        // RequestRemoveOrTerminateUserFailed.
        case 22006: // RequestRemoveOrTerminateUserSuccess
        case 22005: // RequestRemoveOrTerminateUserSuccess
            post(new RequestRemoveOrTerminateUserSuccess(input));
            break;
        case 22007: // Jaltavik: Killlogout mit Text
            // RequestKillLogout is only posted. This loop keeps reading headers afterwards and
            // stops only when a read throws; the same holds for RequestReasonCloseConn at 31300.
            post(new RequestKillLogout(input));
            break;
        case 23112: // Player Out:
            post(new RequestPlayerOut(input));
            break;
        case 23130: // InsertBuddyRequest
            post(new RequestInsertFavorite(input));
            break;
        case 23132: // Buddylist
            post(new BuddyListRequest(input));
            break;
        case 23140: // InsertBlockedUserRequest
            post(new RequestInsertBlockedUser(input));
            break;
        case 23142: // BlockedUserListRequest
            post(new BlockedUserListRequest(input));
            break;
        case 23151: // 23151
            post(new AcceptBuddy(input));
            break;
        case 23152: // DeleteBuddyRequest
            post(new DeleteBuddyNewRequest(input));
            break;
        case 23154:
            post(new GetBuddiesNew(input));
            break;
        case 23155: // UpdateBuddyStatusRequest
            post(new RequestUpdateBuddyStatusNew(input));
            break;
        case 23170: // RequestInsertVisitor + SetVisitorFlagsRequest
            post(new SetVisitorFlagsRequest(input));
            break;
        case 23172: // RequestNewVisitor
            post(new RequestNewVisitor(input));
            break;
        case 23180: // Set Communication Flags
            post(new SetCommunicationFlagsRequest(input));
            break;
        case 23181: // NewCommunicationFlagEvent
            post(new RequestNewCommunicationFlagEvent(input));
            break;
            // --------------- Parties: -----------------
        case 23200: // RequestPartyMessage
            post(new RequestPartyMessage(input));
            break;
        case 23201: // RequestPartyEntered
            post(new RequestPartyEntered(input));
            break;
        case 23206: // PartyDataRequest
            post(new RequestPartyData(input));
            break;
        case 23210: // RequestPartyUserCounter
            post(new RequestPartyUserCounter(input));
            break;
        case 23212: // RequestPartyUsers
            post(new RequestPartyUsers(input));
            break;
        case 23216: // RequestPartyKill
            post(new RemovedFromPartyRequest(input));
            break;
        case 23220: // PlayerReadyForAudioParty:
            post(new RequestReadyForAudioParty(input));
            break;

        case 23381: // SessionIdRequest
            post(new SessionIdRequest(input));
            break;
        case 23391: // RequestRSAKeys
            post(new RequestRSAKeys(input));
            break;
        case 23393: // CreditCardPaymentSuccessRequest
            // Built from the header alone, so these messages carry no payload, unlike their
            // negative twins that decode CreditCardPaymentFailedRequest.
            post(new CreditCardPaymentSuccessRequest());
            break;
        case 23412: // CreditCardPaymentSuccessRequest
            post(new CreditCardPaymentSuccessRequest());
            break;

        case 26004: // SERVICECALLRequest
            post(new ServiceCallRequest(input));
            break;
        case 26005: // RequestInsertService
            post(new ServiceInsertedRequest(input));
            break;
        case 26006: // RequestRemoveService
            post(new ServiceRemovedRequest(input));
            break;
        case 26034: // LargeServiceRequest
            post(new RequestLargeServiceRequest(input));
            break;
        case 30002: // RequestNewTime
            post(new Time(input));
            break;
        case 31101: // RequestAccountData
            post(new DeliverAccountDataRequest(input));
            break;
        case 31103: // RequestBankTransactions
            post(new BankTransactionsRequest(input));
            break;

        case 31116: // UserStatus Account
            post(new UserSaldo(input));
            break;
        case 31300: // RequestReasonCloseConn
            post(new RequestReasonCloseConn(input));
            break;

            // UserRanking:
        case 32039: // OnePlayerRanking
        case 32044: // OnePlayerRanking
        case 32046: // OnePlayerRanking
        case 32061: // OnePlayerRanking
        case 32062: // OnePlayerRanking
        case 32065: // OnePlayerRanking
            // Six ranking codes, 32039 through 32065, share OnePlayerRanking. 32049 and 32051 fall
            // between them but go to their own classes.
            post(new OnePlayerRanking(input));
            break;
        case 32049: // RequestUpdatePlayerRanking
            post(new RequestUpdatePlayerRanking(input));
            break;
        case 32051: // PlayerRankingExt
            post(new PlayerRankingExt(input));
            break;
        // Unknown types are skipped without posting anything. For example, with length 14 the loop
        // reads 4 bytes and leaves the stream at the next header; with a length of 10 or less it
        // reads nothing.
        default:
            // Unbekannter Request: Rest überlesen (der Header ist 10 Bytes lang).
            for (int i = 0; i < length - 10; i++)
            {
                input.read();
            }
            break;
        }
    }

    /**
     * Weiterleitung eines Requests an den uiHandler
     */
    private void post(final Request request)
    {
        // The request is built, and its bytes consumed, before this check, so dropping it here
        // still leaves the stream aligned.
        if (running)
        {
            // Only queues the object. Request.run later calls handle with DataManager's
            // serverConnection, so handling happens when uiHandler runs the Runnable, after
            // decoding has finished here.
            DataManager.getInstance().uiHandler.post(request);
        }
    }
}
