// Stand-in for the ERP's BOI toolkit (not the real library): the credentials of an ERP user.
package com.baan.b3.boi1;

public interface IUserInfo {
	void setUsername(String username);

	void setPassword(String password);

	String getUsername();
}
