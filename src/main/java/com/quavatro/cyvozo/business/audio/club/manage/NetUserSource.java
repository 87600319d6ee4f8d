/*
 * Loads club members over the network and maps the club user response to a plain list of users.
 */
package com.quavatro.cyvozo.business.audio.club.manage;

import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.model.RealClubUsers;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class NetUserSource implements ClubManageContract.UserSource
{
	@Override
	public Observable<List<UserModel>> loadUsers(String liveid, int uid)
	{
		return AudioClubNetManager.getRealClubUsers(liveid, uid)
		                          .map(new Func1<ObjectResponse<RealClubUsers>, List<UserModel>>()
		                          {
											@Override
											public List<UserModel> call(ObjectResponse<RealClubUsers> rsp)
											{
												return toUsers(rsp);
											}
											
											// A null response, or a response without data, becomes
											// an empty list, so subscribers get a list in those
											// cases instead of null. Otherwise the users field of
											// the data is returned as it is.
											List<UserModel> toUsers(ObjectResponse<RealClubUsers> rsp)
											{
											
												if(rsp == null || rsp.getData() == null)
												{
													return Collections.emptyList();
												}
												return rsp.getData().users;
											}
												
		                          });
		
	}
		
}
