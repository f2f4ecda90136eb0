// Stand-in for the ERP's BOI toolkit (not the real library). There is no ERP here: a backend answers at once
// and a session is granted to any named user.
package com.baan.b3.boi1;

public class BoiToolkit {
	private static final BoiToolkit DEFAULT_TOOLKIT = new BoiToolkit();

	public static BoiToolkit getDefaultToolkit() {
		return DEFAULT_TOOLKIT;
	}

	public IBackend createBackend(String busComponent) throws BoiException {
		if (busComponent == null || busComponent.isEmpty())
			throw new BoiException("No backend bus component is given.");
		return new IBackend() {
			public long ping() {
				long start = System.currentTimeMillis();
				return System.currentTimeMillis() - start;
			}

			public void close() {
			}
		};
	}

	public IUserInfo createUserInfo() {
		return new IUserInfo() {
			private String username = null;

			public void setUsername(String username) {
				this.username = username;
			}

			public void setPassword(String password) {
			}

			public String getUsername() {
				return username;
			}
		};
	}

	public IUserSession createUserSession(IUserInfo userInfo) throws BoiException {
		if (userInfo.getUsername() == null || userInfo.getUsername().isEmpty())
			throw new BoiException("A session needs a user name.");
		return new IUserSession() {
		};
	}
}
