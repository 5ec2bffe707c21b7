<ps t="Community">
<pa>
Members online: 1.<br/>
<men u="msg/messages.php" t="m" w="Messages"/>
</pa>
</ps>
