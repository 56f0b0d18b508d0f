package de.jaltavik.mobile.android.base.eden;

import de.jaltavik.mobile.android.base.application.Attendee;
import de.jaltavik.mobile.android.base.application.BankTransaction;
import de.jaltavik.mobile.android.base.application.Option;
import de.jaltavik.mobile.android.base.application.ProfileInfo;
import de.jaltavik.mobile.android.base.application.Room2;
import de.jaltavik.mobile.android.base.application.Stream;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.billing.Product2;
import de.jaltavik.mobile.android.base.newspaper.NewsArticle;
import de.jaltavik.mobile.android.base.newspaper.NewspaperEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public abstract interface ConnectionListener
{
	public abstract void onLogonSucceeded(int gender, String userName, int userCount, int registeredMembers, int payingMembers, boolean partyRunning, int partyUserCount, int lastPartyProfileId, boolean isAdmin, boolean isMod, boolean isSupport, boolean ageVerified, String token);

	public abstract void onUserFullUpdate(int age, String userName, String userTitle, int gender, int originId, int audioStatus, int affiliateId, String avatarUrl, String userMessage, ArrayList<Integer> groups, String country, String state, short locX, int locY, int locZ, int embryo, int karma, int flags, int neck, int spine2, int spine1, int spine, int shloc, int head, short hairStyle, int hairColor, int eyeColor, int clothingColor, boolean isFemale, int skinTone, int partyInviteMessage);

	public abstract void onUserListChunkReceived(int length, byte[] chunk);

	public abstract void onServerReady();

	public abstract void onUserInserted(int age, int gender, String userName, String userTitle, int originId, int audioStatus, int affiliateId, int locY, int locZ, String country, int karma, int flags, int embryo, boolean isOnline, short meritRank, int status);

	public abstract void onUserRemoved(int age, String sessionKey);

	public abstract void onBinaryMessageReceived(int messageId, int messageType, byte[] body, String sessionKey);

	public abstract void onPartyMessageReceived(int count, Attendee party);

	public abstract void onPartyUpdated(Room2 room, int flags);

	public abstract void onMessageSendFailed(int flags, int targetId, String message2, String message);

	public abstract void onPlayerOut(int messageType, String body, int timestamp);

	public abstract void onPictureStatusChanged(int hasPaidPlan, int picId, int payModel, int authorId);

	public abstract void onCountryBannerChanged(int age, String userName, String userMessage);

	public abstract void onUserFlagsUpdated(int age, int commFlags);

	public abstract void onUserListStarted(int age, int remaining);

	public abstract void onNewColor(int age, String userName, int newMeritRank, int oldMeritRank);

	public abstract void onMoneySettingsReceived(int age, int payModel, String payText, int payAmountCent);

	public abstract void onServerTimeReceived(int year, int month, int day, int hour, int minute, int second);

	public abstract void onMailSent(int age, String sessionKey, String destination, int messageId, int allowed);

	public abstract void onConnectionEstablished(int age);

	public abstract void onMobileConfigReceived(int netMajor, int netMinor, int minMajor, int minMinor, int gpsCoins, boolean isTablet, int netPatch, int requiredPatch, int iabCoins, int servicePatch, int onlinePatch, int googleCoins, int serverRevision, int amazonCoins, int androidVersion, int androidPatch, int targetSdkVersion, int paypalMajor, int paypalMinor, int targetMajor, int targetMinor, int targetSub, boolean iabEnabled, int updateNotice);
	
	public abstract void onNewCard(int age, String sessionKey, int destination, int sessionState, int payFlags, String payText);
	
	public abstract void onUserFlagsReceived(int flags);

	public abstract void onFriendStatusChanged(String status);

	public abstract void onFriendRemoved(String message);

	public abstract void onSetPasswordFailed(String userName);

	public abstract void onSetPasswordOk();

	public abstract void onSetPrePasswordFailed(String sessionKey);

	public abstract void receiveBuddy(String sessionKey, int profileId, int age, int messageId, int destinationCount);

	public abstract void onWriteMessageSuccess(String sessionKey, int dialogCount, int messageCount);

	public abstract void onCheckNameAvailable(String sessionKey, int dialogId);

	public abstract void onBuddyStatusUpdate(String sessionKey, int dialogId, int age, String text, int messageCount, int unreadCount, int timestamp, int flags);

	public abstract void onServerUsersRemoved(int age);

	public abstract void onSpecialActionOffered(int mobileOverApp, int eventTextId);

	public abstract void onLocationReceived(int partyRunning7days, int lng);

	public abstract void onPartyMemberChanged(int sessionKey, int memberCount, int status);

	public abstract void onMoneyLimitsReceived(int rank, int score, int total);

	public abstract void onRemovedFromParty(int status);

	public abstract void onLogonFailed(int messageKind, String broadcastMsg);

	public abstract void onSuperSonicCreditStatus(int kind, String message);

	public abstract void onFortumoServiceReceived(int merchantId, String serviceId, String clientMessageId);

	public abstract void onNewspaperReceived(NewsArticle articles);

	public abstract void onNewsPaperArticlePrices(int kind, Vector<NewspaperEntry> newspapers);


	public abstract void onMyIpAddress(String virginVideo);
	public abstract void onServiceRemoved(String streamName);
	public abstract void onVideoStreamEntered(String streamName);
	public abstract void onVideoStreamEnterFailed(String streamName);
	public abstract void onVideoViewerInserted(String streamName, String virginVideo);
	public abstract void onSetPasswordSuccess();
	public abstract void onVideoStreamListReceived(Vector<Stream> streams);
	public abstract void onVideoStreamUpdated(Stream stream);
	public abstract void onVideoKnockerShown(String artifactName, String streamName);
	public abstract void onVideoStreamCountChanged(int count);
	public abstract void onVideoViewerRemoved(String streamName, String virginVideo);
	public abstract void onVideoStreamRemainingViewTime(int slotCount);
	public abstract void onVideoAvailableTimeUpdated(String streamName, int serviceIncentiveSeconds);


	public abstract void onServiceInserted(String noticeMessage);
	


	public abstract void onPartyMembersReplaced(int partyId, Vector<Integer> memberUserIds);
	public abstract void onVideoStreamRemoved(String streamName);
	public abstract void onVideoStreamInserted(Stream streamName);

	public abstract void receiveOnePlayerRanking(String author, int sessionKey2, String newTitle);

	public abstract void receivePlayerRankingExt(String destination, Vector<Option> values);

	public abstract void onIsWriting(String author, boolean isFavourite);

	public abstract void onBankTransactions(ArrayList<BankTransaction> bankAccounts);

	public abstract void onAvailablePartiesReceived(Vector<Product2> parties);
	public abstract void onNotificationsEnabled(boolean enabled);
	public abstract void onSuperSonicPossibilities(Vector<SuperSonicButtonEntry> smsSurcharge, Vector<SuperSonicButtonEntry> prices);


	public abstract void onAdvertizingConfigurationUserlist(Vector<String> serviceIncentiveNames);

	public abstract void onVideoDatingLeft();
	public abstract void onVideoDatingRoom(String clientMessageId, String title, int totalQuestions);

	public abstract void onHomepageReceived(String hostConfigId);

	public abstract void onBuddy(String hostConfigId, int age, int analyticsJson, int serviceCode);

	public abstract void onVideoStreamMessageReceived(ProfileInfo info);

	public abstract void onLastVisitor(String userName, int age, int gender, int karma, int money, int level, int rank, int flags, int status);

	public abstract void onMailReceived(String userName, int age, int gender, int originId, String country, String state, String city, int audioStatus, int affiliateId, int karma, int flags, int height, int weight, int eyeColor, int hairColor, int figure, int smoker, int relationship, double latitude, double longitude);

	public abstract void onLastEvent(long time, int type, int id, int count, int flags);



	public abstract void onDatingStatusChanged(String dialogId, int id, int rating, int age, int gender, ArrayList<Integer> distantIds);

	public abstract void onDatingListEntryAdded(String destination, int age, int money, int clientUserIds, ArrayList<Integer> gender);
	public abstract void onDatingListChanged();

	public abstract void onCreditCardStatus(boolean isValid, String hashVersion);
	public abstract void onCreditCardError(String status);

	public abstract void onNewVisitor(String sessionKey);
	public abstract void disableReturnAd();
	public abstract void onMobileChunk(int userId, int flags);


	public abstract void onPaymentTransactionFailed(int paymentType);
	public abstract void onPaymentCallbackReceived(String system, String id, String accountId);



	public abstract void onCommunicationFlags(int messageId);

	public abstract void onPartyEntered();

	public abstract void showErrorDialog(String text);


	public abstract void onReadExtendedCard2Failed(int age, int sessionKey, String text);


	public abstract void onNewsPaperWriteRemainingDays(int balanceCents);




	public abstract void onMailSyncDone(int sessionKey);

	public abstract void onTypedMessageReceived(String userName, int sessionKey, long profileId, int messageKind, int senderProfileSerial, int mailId, int senderAge, int senderGender, int affiliateId, int senderGameVersion, int sessionKey2, String gameName, String gameCode, int defaultBinMsgId, int timestamp, int senderId, String conversationId, Date extra1, String gameVersion, double extra2, double extra3, int score, boolean omit, int gameId, String senderMonetizerUrl, int senderDemographicsCode, int avatarUrl, String messageTitle, String messageBody, boolean extra6);
	public abstract void onUserlistLoaded();
	public abstract void onSessionId(int serverTime);
	public abstract void onGameRankingAmountsChanged(int wealth, int incomeTax, int wealthTax);
	

	public abstract void onKillLogout(int virginUserName, String userNameType);
	public abstract void onPartyTextReceived(String clientMessageId, String userPartyText1);


	public abstract void onVideoStreamCreated(String serviceIncentiveName, int appPackageName);
	public abstract void onVideoStreamCreationFailed(String status, int appId);
	public abstract void onVideoStreamKillReceived(String streamName);
	public abstract void onVideoStreamKillFailed(String videoStreamKillName);

	public abstract void onSetPostPasswordFailed(String sessionKey, int androidVersion);


	public abstract void onFlagsUpdated();

	public abstract void onCloseConnection(String androidVersionFrom);

	public abstract void setMaxVideoBytes(int androidVersionCb);
	public abstract void onCaValueReceived(int getPaymentInfo);

	public abstract void onPaymentInfoReceived(int messageId, boolean isVirtualMember, String paypalAccount);

	public abstract void onCreditCardReceived(String cclast, String ccName, String cct, String status, String ccExp);

	public abstract void setDisconnectAndTerminateAmount(int paypalCode, int sealId);

	public abstract void onStatusRefreshed();

	public abstract void onBlockedUser(String virginRoom);

	public abstract void onAmazonPaymentFailed(String userName);

	public abstract void onProtectedUntilReceived(int appBuildDate);

	public abstract void onTwilioTokenReceived(String token);

	public abstract void onTwilioIdentityReceived(String identity, String accountSid);

	public abstract void onMobileHasNoPassword();

	public abstract void onCcCountReceived(int logonCode);

	public abstract void onCanParkConnection();

	public abstract void showAlert(String message);
	public abstract void showMessageDialog(String message);
	public abstract void showToast(String message);


	public abstract void onSuperSonicUseFailed(String text);

	public abstract void tryAutoLogon();

	public abstract void onSetPrePasswordSuccess();

	public abstract void onSetPostPasswordSuccess();

	public abstract void fetchNextNewsPaperArticleFailed();

	public abstract void onKeysReceived(String value, String content);

	public abstract void onCountryCodeReceived(String key, String value);
	public abstract void onLastVisitorsReceived();

	public abstract void onRewardedVideoConfiguration(Vector<String> regions);

	public abstract void onAdvertizingConfigurationInterstitial(Vector<String> brands);

	public abstract void onDialogTotalMessagesChanged(String userName, int total);
}
