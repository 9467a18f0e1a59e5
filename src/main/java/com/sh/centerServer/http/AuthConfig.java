/*
 * Sets up Spring Security for the HTTP server, with method-level pre/post annotations enabled.
 * Users are loaded into an in-memory store from ServerOption.httpUser, where each entry holds a
 * name, a password and a role list. The HTTP rules come from the parent class, with CSRF
 * protection turned off.
 */
package com.sh.centerServer.http;

import com.sh.commons.tuple.ThreeTuple;
import com.sh.game.world.ServerOption;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.authentication.configurers.provisioning.InMemoryUserDetailsManagerConfigurer;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

/*
 * 身份认证和鉴权的实现类
 */
@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class AuthConfig extends WebSecurityConfigurerAdapter {
	
	/**
	 * Adds one in-memory user per httpUser entry, in list order; if the list is empty, no users
	 * are added.
	 */
	protected void configure(AuthenticationManagerBuilder auth) throws Exception {
		InMemoryUserDetailsManagerConfigurer<AuthenticationManagerBuilder> inMemoryAuth = auth.inMemoryAuthentication();
		for (int i = 0; i < ServerOption.httpUser.size(); i++)
		{
			ThreeTuple<String, String, List<String>> user = ServerOption.httpUser.get(i);
			// roles() takes a varargs String array, so the role list is copied into an array of
			// its size.
			String[] arr = new String[user.third.size()];
			user.third.toArray(arr);
			if (i == 0)
			{
				inMemoryAuth.withUser(user.first).password(user.second).roles(arr);
			}
			else
			{
				// The value returned by and() is not used; withUser is still called on the same
				// configurer.
				inMemoryAuth.and();
				inMemoryAuth.withUser(user.first).password(user.second).roles(arr);
			}
		}
	}

	@Override
	protected void configure(HttpSecurity http) throws Exception {
		// Keeps the parent's default request rules and only switches CSRF off on top of them.
		super.configure(http);
		http.csrf().disable();
	}
}
